/*
 * Exposes one shared Any instance as a static field for Java callers.
 */
package unnamed

class SessionLock {
    companion object {
        @JvmField
        val lock: Any = Any()
    }
}
