/*
 * A consumer thread that drains a shared queue of pooled log records and applies each one to
 * FileLog. run loops forever, waiting on AsyncLogger's lock condition while the queue is empty, then
 * takes one record at a time. handleLogEntry dispatches on the record's method code and recycles
 * the record afterward. Producers must signal AsyncLogger.queueNotEmpty for a waiting writer to wake.
 */
package unnamed

import android.os.Process
import android.util.Log
import tv.athena.klog.hide.writer.FileLog
import java.util.Queue

/**
 * *****************************************************************************************************************
 * 名 称  : logWriteThread
 * 描 述  :
 * [封装日志写入的线程]
 * *****************************************************************************************************************
 */
internal class LogWriteThread(@JvmField val logQueue: Queue<PooledRecord>):Thread() {

    @JvmField
    val tag:String = "WriteLogThread"

    override fun run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
        val mainLock = AsyncLogger.queueLock
        while (true) {
            try {
                // if the queue is empty, wait for a task
                while (logQueue.isEmpty()) {
                    // With tryLock, a busy lock makes the loop recheck the queue and spin instead
                    // of blocking.
                    val tryAcquire = mainLock.tryLock()
                    if (tryAcquire) {
                        try {
                            // await releases the lock while waiting and takes it back before the
                            // finally unlocks it.
                            if (logQueue.isEmpty()) AsyncLogger.queueNotEmpty.await()
                        } finally {
                            mainLock.unlock()
                        }
                    }
                }
                // poll returns null on an empty queue, so that case is skipped.
                val logEntry: PooledRecord? = logQueue.poll()
                logEntry?.run {
                    handleLogEntry(this)
                }

            } catch (e: Exception) {
                // Any exception, including an interruption during await, is logged, and the loop
                // goes on.
                Log.w(tag, e.message ?: "")
            }
        }
    }

    fun handleLogEntry(logRecord: PooledRecord) {
        try {
            // Codes: 1 opens, 2 flushes and reports through flusher, 3 closes, 4 sets the level, 5
            // sets the max size, 6 turns console logging off and 7 writes. Unknown codes do
            // nothing but still recycle.
            when (logRecord.method) {
                1 -> FileLog.open(logRecord.pid, logRecord.appender, logRecord.path, logRecord.level, 0, logRecord.nameInfo)
                2 -> {
                    FileLog.flush(true)
                    logRecord.flusher?.callback(true)
                }
                3 -> FileLog.close()
                4 -> FileLog.level(logRecord.level)
                5 -> FileLog.fileMaxSize(logRecord.maxFileSize)
                6 -> FileLog.useConsoleLog(false)
                7 -> {
                    // An empty msg writes the preformatted logStr; otherwise msg is formatted with
                    // args.
                    FileLog.logWrite(logRecord.level, logRecord.tag, "", "", 0, logRecord.entryPid, logRecord.time, logRecord.stamp, if (logRecord.msg == "") logRecord.logStr else SafeFormat.format(logRecord.msg, *logRecord.args))
                }
                else -> {
                }
            }
            // An UnsatisfiedLinkError skips recycling, and other exceptions reach run's handler.
            logRecord.recycle()
        } catch (e: UnsatisfiedLinkError) {
            Log.i(tag, e.message ?: "")
        }
    }
}
