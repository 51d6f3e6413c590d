/*
 * The beauty store's user session as caches see it: stateKey names the current user's cache folder.
 */
package unnamed

interface TaskReporter {
    fun stateKey(): String
}
