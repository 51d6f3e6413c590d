package unnamed

class TrampolineExecutor(
    val errorHandler: (Throwable) -> Unit
) {
    /** Held by the owner while it changes shared state; no queue drains on a thread that holds it. */
    val lock = Any()

    class QueueState {
        val tasks = ArrayDeque<Function0<Unit>>()
        var draining = false
    }

    val queues = ThreadLocal.withInitial { QueueState() }

    fun post(task: Function0<Unit>) {
        val state = queues.get()
        state.tasks.addLast(task)
        drain()
    }

    // Runs this thread's queued tasks, unless the lock is held or a drain is already running on this thread.
    fun drain() {
        if (Thread.holdsLock(lock)) {
            return
        }

        val state = queues.get()
        if (state.draining) {
            return
        }

        state.draining = true
        try {
            while (true) {
                val task = state.tasks.removeFirstOrNull() ?: break
                try {
                    task.invoke()
                } catch (throwable: Throwable) {
                    errorHandler.invoke(throwable)
                }
            }
        } finally {
            state.draining = false
        }
    }
}
