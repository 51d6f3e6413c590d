/*
 * Each level method returns at once while enabled is false. Otherwise it fills a pooled
 * BundleMessage (the klog writer's record) with the shared pid and uid and the caller's tag and tid.
 * post stores a ready message, while postFormat stores the format (in extra) and arguments without
 * formatting them. Both mark the record as a log line (level 7, the real level in index) and pass
 * it to enqueue. queue, lock and notEmpty are public, so a consumer can wait on notEmpty
 * under lock and then drain the queue.
 */
package unnamed

import android.util.Log
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.util.BundleMessage
import tv.athena.klog.hide.writer.WriteLogThread

/**
 * 异步日志入口：记录先放入队列，再唤醒等待队列的写入方。
 */
object AsyncLogger {
    @JvmStatic
    fun warn(message: String) = KLog.w("Logger3", message)

    /**
     * pid and uid are read on every call, so a change affects only records posted afterwards.
     */
    @JvmField
    var pid: Int = 0

    @JvmField
    var uid: Int = 0

    @JvmField
    var logWriter: WriteLogThread? = null

    /**
     * Starts false, so the level methods queue nothing until some caller sets it.
     */
    @JvmField
    val enabled = AtomicBoolean(false)

    @JvmField
    val queue = LinkedBlockingQueue<BundleMessage>()

    @JvmField
    val lock = ReentrantLock()

    @JvmField
    val notEmpty: Condition = lock.newCondition()

    @JvmStatic
    fun debug(tid: Int, tag: String, message: String) {
        if (!enabled.get()) {
            return
        }
        post(LogLevel.LEVEL_DEBUG, pid, tag, tid, uid, message)
    }

    @JvmStatic
    fun error(tid: Int, tag: String, message: String) {
        if (!enabled.get()) {
            return
        }
        post(LogLevel.LEVEL_ERROR, pid, tag, tid, uid, message)
    }

    /**
     * No string formatting happens on the calling thread; the format and arguments travel in the
     * record.
     */
    @JvmStatic
    fun errorFormat(tid: Int, tag: String, format: String, vararg args: Any?) {
        if (!enabled.get()) {
            return
        }
        postFormat(LogLevel.LEVEL_ERROR, tag, pid, tid, uid, format, *args)
    }

    @JvmStatic
    fun info(tid: Int, tag: String, message: String) {
        if (!enabled.get()) {
            return
        }
        post(LogLevel.LEVEL_INFO, pid, tag, tid, uid, message)
    }

    /**
     * post and postFormat skip the enabled check, so direct callers still enqueue while logging is
     * off.
     */
    @JvmStatic
    fun post(level: Int, pid: Int, tag: String, tid: Int, uid: Int, message: String) {
        val record = BundleMessage.obtain()
        record.level = 7
        record.index = level
        record.tag = tag
        record.message = message
        record.processId = pid
        record.threadId = tid
        record.lineNumber = uid
        enqueue(record)
    }

    @JvmStatic
    fun postFormat(level: Int, tag: String, pid: Int, tid: Int, uid: Int, format: String, vararg args: Any?) {
        val record = BundleMessage.obtain()
        record.level = 7
        record.index = level
        record.tag = tag
        record.extra = format
        record.args = args
        record.processId = pid
        record.threadId = tid
        record.lineNumber = uid
        enqueue(record)
    }

    /**
     * 入队后尝试唤醒等待者；拿不到锁时不阻塞调用方。
     */
    @JvmStatic
    fun enqueue(record: BundleMessage) {
        val lock = lock
        // The record is added before any locking, so it stays queued even when the wake-up is
        // skipped.
        queue.add(record)
        try {
            // If another thread holds the lock, tryLock fails at once and no signal is sent for
            // this record, so the caller never blocks.
            if (lock.tryLock()) {
                try {
                    notEmpty.signal()
                } finally {
                    lock.unlock()
                }
            }
        } catch (e: Exception) {
            Log.w("postMessage", e.message ?: "")
        }
    }

    @JvmStatic
    fun verbose(tid: Int, tag: String, message: String) {
        if (!enabled.get()) {
            return
        }
        post(LogLevel.LEVEL_VERBOSE, pid, tag, tid, uid, message)
    }

    @JvmStatic
    fun warn(tid: Int, tag: String, message: String) {
        if (!enabled.get()) {
            return
        }
        post(LogLevel.LEVEL_WARN, pid, tag, tid, uid, message)
    }
}
