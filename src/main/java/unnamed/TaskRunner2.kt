/*
 * Runs named tasks from many TaskQueues on a thread pool, with at most one active task per queue.
 * A queue sits in readyQueues while it has future tasks and no active task, and in busyQueues
 * while its task runs. nextTask claims a due task and moves its queue from ready to busy;
 * finishTask moves the queue back and reschedules recurring tasks. When nothing is due, a single
 * caller waits on the runner's monitor until the earliest due time, and schedule either wakes that
 * caller or starts another worker.
 */
package unnamed

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.Logger

class TaskRunner2(val backend: ThreadPoolBackend) {
    companion object {
        @JvmField
        val INSTANCE = TaskRunner2(backend = ThreadPoolBackend(
            threadFactory = NamedThreadFactory("${Internal.threadPrefix} TaskRunner", true)
        ))

        @JvmField
        val logger: Logger = Logger.getLogger(TaskRunner2::class.java.name)

        @JvmStatic
        fun runTask(taskRunner: TaskRunner2, task: NamedTask) {
            val currentThread = Thread.currentThread()
            val oldName = currentThread.name
            currentThread.name = task.name
            val delayNanos: Long
            try {
                delayNanos = task.runOnce()
            } catch (e: Throwable) {
                synchronized(taskRunner) {
                    taskRunner.finishTask(task, -1L)
                }
                currentThread.name = oldName
                throw e
            }
            synchronized(taskRunner) {
                taskRunner.finishTask(task, delayNanos)
            }
            currentThread.name = oldName
        }
    }

    /**
     * Queue names start at Q10000 and go up by one with each newQueue call.
     */
    var nextQueueName = 10000
    var coordinatorWaiting = false
    var coordinatorWakeUpAt = 0L
    val runnable = TaskRunnerWorker(this)


    val busyQueues = mutableListOf<TaskQueue>()

    val readyQueues = mutableListOf<TaskQueue>()

    /**
     * check throws unless the task is its queue's active task. The queue always leaves busyQueues
     * here.
     */
    fun finishTask(task: NamedTask, delayNanos: Long) {
        val queue = task.queue!!
        check(queue.activeTask === task)

        val cancelActiveTask = queue.cancelOnFinish
        queue.cancelOnFinish = false
        queue.activeTask = null
        busyQueues.remove(queue)

        // A queue that is cancelled, or that got a cancel request while the task ran, stops
        // recurrence even when delayNanos asks for another run.
        if (delayNanos != -1L && !cancelActiveTask && !queue.canceled) {
            queue.scheduleTask(task, delayNanos, recurrence = true)
        }

        // The queue returns to readyQueues only if it still holds future tasks.
        if (queue.futureTasks.isNotEmpty()) {
            readyQueues.add(queue)
        }
    }


    /**
     * Returns a claimed due task, or null when no queues are ready or another thread is already
     * waiting. When nothing is due and nobody is waiting, this caller waits for the earliest due
     * time and then loops to look again.
     */
    fun nextTask(): NamedTask? {
        while (true) {
            if (readyQueues.isEmpty()) {
                return null
            }

            val now = System.nanoTime()
            val iterator = readyQueues.iterator()

            var minDelayNanos = Long.MAX_VALUE
            var multipleReadyTasks = false
            var readyTask: NamedTask? = null

            while (iterator.hasNext()) {
                val queue = iterator.next()

                // Only each queue's first future task is examined.
                val candidate = queue.futureTasks[0]
                // Example: a head due 5 ms from now gives a candidateDelay of 5,000,000, which
                // only lowers minDelayNanos. A head that is already overdue clamps to 0 and counts
                // as ready.
                val candidateDelay = maxOf(0L, candidate.nextExecuteAt - now)

                if (candidateDelay > 0) {
                    minDelayNanos = minOf(candidateDelay, minDelayNanos)
                } else if (readyTask != null) {
                    multipleReadyTasks = true
                    break
                } else {
                    readyTask = candidate
                }
            }

            // Claiming the task takes it out of the queue's futures and moves the queue from ready
            // to busy, so no other worker takes from that queue until finishTask runs.
            if (readyTask != null) {
                readyTask.nextExecuteAt = -1L
                val queue = readyTask.queue!!
                queue.futureTasks.remove(readyTask)
                readyQueues.remove(queue)
                queue.activeTask = readyTask
                busyQueues.add(queue)

                // A further worker is started when a second task is already due, or when other
                // ready queues remain and no thread is waiting for them.
                if (multipleReadyTasks || !coordinatorWaiting && readyQueues.isNotEmpty()) {
                    backend.execute(runnable)
                }

                return readyTask
            } else if (coordinatorWaiting) {
                // The waiter is woken only if this caller found an earlier due time than the
                // waiter planned for, so that the waiter works out its wait again.
                if (minDelayNanos < coordinatorWakeUpAt - now) {
                    (this as java.lang.Object).notify()
                }
                return null
            } else {
                coordinatorWaiting = true
                coordinatorWakeUpAt = now + minDelayNanos
                try {
                    // Splits the delay for wait(millis, nanos). Example: 2,500,000 ns becomes
                    // wait(2, 500000).
                    val timeoutMillis = minDelayNanos / 1000000L
                    val nanos = minDelayNanos - (timeoutMillis * 1000000L)
                    if (timeoutMillis > 0L || minDelayNanos > 0L) {
                        (this as java.lang.Object).wait(timeoutMillis, nanos.toInt())
                    }
                } catch (e: InterruptedException) {
                    // An interrupt cancels every busy and ready queue. Ready queues left with no
                    // future tasks are dropped, and walking the lists backwards keeps removeAt
                    // from shifting indices that have not been visited yet.
                    for (q in busyQueues.indices.reversed()) {
                        busyQueues[q].cancelAll()
                    }
                    for (q in readyQueues.indices.reversed()) {
                        val queue = readyQueues[q]
                        queue.cancelAll()
                        if (queue.futureTasks.isEmpty()) {
                            readyQueues.removeAt(q)
                        }
                    }
                } finally {
                    // Cleared on every exit, so a later caller can become the waiter.
                    coordinatorWaiting = false
                }
            }
        }
    }

    /**
     * Re-evaluates a queue after its tasks change. An idle queue with tasks joins readyQueues only
     * once, and an idle queue with no tasks leaves it. The waiting thread is then woken, or if
     * none is waiting, a worker is started.
     */
    fun schedule(queue: TaskQueue) {
        if (queue.activeTask == null) {
            if (queue.futureTasks.isNotEmpty()) {
                if (!readyQueues.contains(queue)) {
                    readyQueues.add(queue)
                }
            } else {
                readyQueues.remove(queue)
            }
        }

        if (coordinatorWaiting) {
            (this as java.lang.Object).notify()
        } else {
            backend.execute(runnable)
        }
    }

    fun newQueue(): TaskQueue{
        val name: Int
        synchronized(this) {
            name = nextQueueName++
        }
        return TaskQueue(this, "Q${name}")
    }

    interface TaskRunnerBackend{}

    class ThreadPoolBackend(threadFactory: NamedThreadFactory):TaskRunnerBackend{
        /**
         * With a core size of 0, an unbounded maximum and a SynchronousQueue, each execute hands
         * the work to an idle thread or creates a new one. Idle threads end after 60 seconds.
         */
        val executor = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L, TimeUnit.SECONDS,
            SynchronousQueue<Runnable>(),
            threadFactory
        )

        fun execute(runnable: TaskRunnerWorker){
            executor.execute(runnable)
        }
    }
}
