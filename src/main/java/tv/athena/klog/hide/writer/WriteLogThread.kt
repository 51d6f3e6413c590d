/*
 * Acts as the consumer that drains the BundleMessage queue shared with FileWriter and turns each
 * message into a FileLog call. run loops forever: while the queue has entries it polls them, and
 * otherwise it parks on FileWriter.condition under FileWriter.lock until a producer signals.
 * handleMessage treats the message's level as a command code. 7 means a log line, written as is or
 * formatted from extra and args, and 1 to 6 select open, flush, close, level, file size and
 * console settings; the message is then recycled.
 */
package tv.athena.klog.hide.writer

import android.os.Process
import android.util.Log
import tv.athena.klog.hide.util.BundleMessage
import tv.athena.util.extension.format
import java.util.Queue

class WriteLogThread(val queue: Queue<BundleMessage>) : Thread() {

    val logTag = "WriteLogThread"

    override fun run() {
        val logTag = logTag
        val queue = queue
        // Runs at Android's foreground thread priority rather than the default one.
        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND)
        while (true) {
            try {
                if (queue.isNotEmpty()) {
                    val message = queue.poll()
                    message?.let {
                        handleMessage(it)
                    }
                } else {
                    // 队列为空时等待 FileWriter 发出信号
                    FileWriter.lock.lock()
                    try {
                        // The queue is rechecked under the lock. A message added after the
                        // unlocked check above shows up here, and a later producer must wait for
                        // this lock, which await releases, so its signal is not missed.
                        if (queue.isEmpty()) {
                            // A spurious wake-up does no harm because the outer loop checks the
                            // queue again; an InterruptedException is logged by the catch below
                            // and the loop goes on.
                            FileWriter.condition.await()
                        }
                    } finally {
                        FileWriter.lock.unlock()
                    }
                }
            } catch (e: Exception) {
                Log.w(logTag, e.message ?: "")
            }
        }
    }

    fun handleMessage(message: BundleMessage) {
        try {
            when {
                message.level == 7 -> {
                    // An empty extra marks a plain message from FileWriter.postLog; otherwise the
                    // text is built here from the format and args that postFormatLog stored.
                    if (message.extra == "") {
                        FileLog.logWrite(
                            message.index,
                            message.tag,
                            "",
                            "",
                            0,
                            message.processId,
                            message.threadId,
                            message.lineNumber,
                            message.message
                        )
                    } else {
                        FileLog.logWrite(
                            message.index,
                            message.tag,
                            "",
                            "",
                            0,
                            message.processId,
                            message.threadId,
                            message.lineNumber,
                            format(message.extra, *message.args)
                        )
                    }
                }
                message.level == 1 -> {
                    FileLog.open(
                        message.funcName,
                        message.methodName,
                        message.fileName,
                        message.index,
                        0,
                        message.className
                    )
                }
                message.level == 2 -> {
                    // Flushes first, then reports true to the message's flusher callback when one
                    // is attached.
                    FileLog.flush(true)
                    message.flusher?.callback(true)
                }
                message.level == 3 -> {
                    FileLog.close()
                }
                message.level == 4 -> {
                    FileLog.level(message.index)
                }
                message.level == 5 -> {
                    FileLog.fileMaxSize(message.timeMillis)
                }
                message.level == 6 -> {
                    FileLog.useConsoleLog(false)
                }
            }
            // Reached only when no FileLog call threw. An UnsatisfiedLinkError skips recycling and
            // is logged at info level, and any other exception propagates to the catch in run.
            message.recycle()
        } catch (e: UnsatisfiedLinkError) {
            Log.i(logTag, e.message ?: "")
        }
    }
}
