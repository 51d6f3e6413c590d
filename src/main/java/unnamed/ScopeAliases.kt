/*
 * The shared app scopes as services name them: coroutineScope runs on the main thread, ioScope on
 * the IO pool.
 */
package unnamed

val coroutineScope get() = CoroutineScopes.mainScope

val ioScope get() = CoroutineScopes.ioScope
