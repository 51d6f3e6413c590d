/*
 * Controls who runs a one-time job: only one thread owns it at a time, and all state changes
 * happen under one lock. A thread calls tryAcquire, then either release so that others may try, or
 * complete to end the job for good. Once it is completed, every tryAcquire fails and isBusy stays
 * true.
 */
package unnamed

class ThreadOwnership {
    val lock = Any()
    var owner: Thread? = null
    var completed: Boolean = false

    /**
     * 尝试抢占接管权
     * @param canTakeOverInterrupted 是否允许接管已终止线程持有的接管权
     * @return true: 成功抢占 false: 抢占失败
     */
    fun tryAcquire(current: Thread, canTakeOverInterrupted: Boolean): Boolean {
        synchronized(lock) {
            // 已完成不再接管
            if (completed) return false
            val currentOwner = owner
            if (currentOwner == null) { // 首次进入
                owner = current
                return true
            }
            if (currentOwner === current) {
                return false //已经持有接管权，禁止重入
            }
            // 只有显式允许时才可接管已终止的持有线程
            if (canTakeOverInterrupted && !currentOwner.isAlive) {
                owner = current
                return true
            }
            return false
        }
    }

    fun release(current: Thread) {
        synchronized(lock) {
            // Only the owner can release, and a release after complete does nothing.
            if (owner === current && !completed) {
                owner = null
            }
        }
    }

    fun complete(current: Thread) {
        synchronized(lock) {
            // A non-owner calling complete gets IllegalStateException, and the state is left
            // unchanged.
            check(owner === current) { "Only the cleanup owner can complete" }
            owner = null
            completed = true
        }
    }

    fun isBusy(): Boolean = synchronized(lock) {
        completed || owner != null
    }
}
