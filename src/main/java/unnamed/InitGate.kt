/*
 * Gate of the texture bridge's lifecycle: the live texture-lifecycle tokens, whether the bridge was
 * stopped (then no token is issued), whether it was initialized, and the actions waiting while
 * anything still blocks initialization. Read and written under lock.
 */
package unnamed

class InitGate {
    val lock = Any()
    var stopped: Boolean = false
    var initialized: Boolean = false
    val tokens = LinkedHashMap<Any, Unit>()
    val blockers = LinkedHashSet<Any>()
    val deferred = ArrayList<() -> Unit>()

    /** Ends one texture lifecycle. */
    fun release(token: Any) {
        synchronized(lock) { tokens.remove(token) }
    }
}
