/*
 * Logs YYTaskExecutor thread-pool health: a queue backlog, tasks running too long, tasks that
 * waited too long to start, and slow finished tasks. Start delay warns above 2000 ms, and run time
 * above 1000 ms. The queue threshold starts at twice the CPU core count and rises each time it is
 * passed.
 */
package unnamed

import android.util.Log
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import java.util.concurrent.ThreadPoolExecutor

open class ThreadMonitor {
    var queueWarnSize = CpuUtils.getCpuCoreCount() * 2
    val laterWarnMillis: Int = 2000
    val executingWarnMillis: Int = 1000
    val runtimeWarnMillis: Int = 1000

    fun checkQueueSize(loopName: String, executor: ThreadPoolExecutor, executed: Map<Runnable, YYTaskExecutor.PoolableTask>) {
        val queueSize = executor.queue.size
        if (queueSize > queueWarnSize) {
            // Raising the bar by 25% stops repeated warnings. For example, with 8 cores it starts
            // at 16, a queue of 20 warns and sets it to 25, so the next warning needs 26 or more.
            queueWarnSize = (queueSize * 1.25).toInt()
            val tag = "ThreadMonitor-QA-$loopName"
            Log.w(tag, "waiting task size:$queueSize executing task size:${executed.values.size}")
            executed.values.forEach {
                // Time since the still-running task started.
                val curRuntime = System.currentTimeMillis() - it.startTime
                Log.w(tag, "executing runnable = $it, [${it.threadName}]runtime = $curRuntime")
            }
            YYTaskExecutor.namedTasks
        }
    }

    fun checkExecutingTasks(loopName: String, executed: Map<Runnable, YYTaskExecutor.PoolableTask>) {
        val tag = "ThreadMonitor-$loopName"
        executed.values.forEach {
            val curRuntime = System.currentTimeMillis() - it.startTime
            if (curRuntime > executingWarnMillis) {
                Log.w(tag, "executing runnable = $it, [${it.threadName}]runtime = $curRuntime")
            }
        }
    }

    fun logDelayedStart(task: YYTaskExecutor.PoolableTask) {
        // Time the task spent queued before it began running.
        val startRunTime = task.startTime - task.queuedTime
        if (startRunTime > laterWarnMillis) {
            Log.i("ThreadMonitor", "$task[${task.threadName}] run later : $startRunTime")
        }
    }

    fun logSlowExecution(task: YYTaskExecutor.PoolableTask) {
        // Total run time of a finished task, from start to end.
        val runTime = task.endTime - task.startTime
        if (runTime > runtimeWarnMillis) {
            Log.w("ThreadMonitor", "executed runnable = $task, [${task.threadName}]runtime = $runTime")
        }
    }

    class Placeholder
}
