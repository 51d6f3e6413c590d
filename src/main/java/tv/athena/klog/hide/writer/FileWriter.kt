/*
 * Lets any thread hand log lines to a single background writer without waiting on file work. Each
 * level method returns at once unless enabled is set; otherwise it packs its arguments into a
 * BundleMessage and appends it to messageQueue. postMessage then signals condition under lock, and
 * WriteLogThread waits on that signal when it finds the queue empty. The queue, lock and condition
 * are shared with that thread, so queued entries stay put until a WriteLogThread draining
 * messageQueue is running.
 */
package tv.athena.klog.hide.writer

import android.util.Log
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.util.BundleMessage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * 将日志消息放入队列，由 [WriteLogThread] 写入文件
 */
internal object FileWriter {

    /**
     * Every level method below copies this value into the message's lineNumber field, while the
     * threadId parameter those methods receive goes into the message's threadId.
     */
    var threadId: Int = 0
    var processId: Int = 0
    var writeLogThread: WriteLogThread? = null
    /**
     * Each level method checks this first; while it is false the call returns before any message
     * is obtained or queued.
     */
    val enabled = AtomicBoolean(false)

    /**
     * Created without a capacity, so add does not block or fail for lack of room; producers and
     * the writer thread touch it without holding lock.
     */
    val messageQueue = LinkedBlockingQueue<BundleMessage>()

    val lock = ReentrantLock()
    val condition: Condition = lock.newCondition()

    fun debug(threadId: Int, tag: String, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.LEVEL_DEBUG, processId, tag, threadId, FileWriter.threadId, msg)
    }

    fun error(threadId: Int, tag: String, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.LEVEL_ERROR, processId, tag, threadId, FileWriter.threadId, msg)
    }

    fun errorFormat(threadId: Int, tag: String, format: String, vararg args: Any) {
        if (!enabled.get()) {
            return
        }
        postFormatLog(LogLevel.LEVEL_ERROR, tag, processId, threadId, FileWriter.threadId, format, *args)
    }

    fun info(threadId: Int, tag: String, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.LEVEL_INFO, processId, tag, threadId, FileWriter.threadId, msg)
    }

    fun postLog(level: Int, processId: Int, tag: String, threadId: Int, lineNumber: Int, msg: String) {
        val message = BundleMessage.obtain().apply {
            // level works as a command code here: 7 tells WriteLogThread.handleMessage that this
            // is a log line, and the real log level travels in index.
            this.level = 7
            index = level
            this.tag = tag
            message = msg
            this.processId = processId
            this.threadId = threadId
            this.lineNumber = lineNumber
        }
        postMessage(message)
    }

    fun postFormatLog(level: Int, tag: String, processId: Int, threadId: Int, lineNumber: Int, format: String, vararg args: Any) {
        val message = BundleMessage.obtain().apply {
            this.level = 7
            index = level
            this.tag = tag
            // Formatting is deferred: the format string and args are stored as they are and
            // combined only on the writer thread, not on the caller's thread.
            extra = format
            this.args = args
            this.processId = processId
            this.threadId = threadId
            this.lineNumber = lineNumber
        }
        postMessage(message)
    }

    fun postMessage(message: BundleMessage) {
        // The message is queued before locking, so the writer's recheck under the lock sees it
        // even if the signal below fails.
        messageQueue.add(message)
        try {
            // The writer holds the lock only while it checks the queue, so the signal always
            // follows that check.
            lock.lock()
            try {
                condition.signal()
            } finally {
                lock.unlock()
            }
        } catch (e: Exception) {
            // A failure here is only logged; the message is already in the queue and is picked up
            // the next time the writer checks it.
            Log.w("postMessage", e.message ?: "")
        }
    }

    fun verbose(threadId: Int, tag: String, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.LEVEL_VERBOSE, processId, tag, threadId, FileWriter.threadId, msg)
    }

    fun warn(threadId: Int, tag: String, msg: String) {
        if (!enabled.get()) {
            return
        }
        postLog(LogLevel.LEVEL_WARN, processId, tag, threadId, FileWriter.threadId, msg)
    }
}
