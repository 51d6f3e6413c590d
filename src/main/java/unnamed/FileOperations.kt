package unnamed

/** Marks the app's file helpers. */
interface FileOperations
