/*
 * Stand-in for the app's protection shell library, loaded when the Application is created. The
 * code calls no native method bound to it, so it holds nothing.
 */
