/*
 * Worker loop that takes the next task from the shared runner under its lock and runs it, stopping
 * when none is returned. If a task throws, this same runnable is handed to the backend executor
 * before the error propagates, so the queues keep being serviced. When FINE logging is on, each
 * run is timed and its start, finish or failure is logged.
 */
package unnamed

import java.util.logging.Level

class TaskRunnerWorker(val queue: TaskRunner2) : Runnable {
    override fun run() {
        while (true) {
            val task = synchronized(queue) {
                queue.nextTask()
            } ?: break

            val taskQueue = task.queue!!
            val loggable = TaskRunner2.logger.isLoggable(Level.FINE)
            var startNs = -1L
            if (loggable) {
                startNs = System.nanoTime()
                logTaskEvent(task, taskQueue, "starting")
            }

            try {
                var completedNormally = false
                try {
                    TaskRunner2.runTask(queue, task)
                    completedNormally = true
                } finally {
                    // If the task is crashing start another thread to service the queues.
                    if (!completedNormally) {
                        // Passes this same runnable, so the new thread continues the same loop
                        // over the same runner.
                        queue.backend.executor.execute(this)
                    }
                }
            } catch (e: Throwable) {
                if (loggable) {
                    logTaskEvent(task, taskQueue, "failed a run in ${formatDuration(System.nanoTime() - startNs)}")
                }
                throw e
            }

            if (loggable) {
                logTaskEvent(task, taskQueue, "finished run in ${formatDuration(System.nanoTime() - startNs)}")
            }
        }
    }
}
