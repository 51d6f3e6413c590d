/*
 * Sends each log call to up to two places: Android logcat when logcatEnabled is set through
 * logcatVisible, and a file writer (Logger) gated by the configured level. Verbose, debug and info
 * reach the file only when isLoggable passes. Warn and error go to the file unconditionally,
 * except the String-only warn, which also checks the info level. The vararg overloads pass the raw
 * template and args to Logger.writeLog, and only once FileWriter.enabled is true. The other
 * overloads call Logger's per-level methods directly, without that check.
 */
package unnamed

import android.os.Process
import android.util.Log
import tv.athena.klog.api.ILog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.writer.FileWriter

/**
 * 日志代理：按开关输出到 logcat，并按日志级别写入本地文件
 */
class AppLogger : ILog {
    
    companion object {
        @JvmStatic
        fun isLoggable(logLevel: Int): Boolean {
            // Compares the requested level with LogUtil.configuredLevel. A VERBOSE request passes
            // only when the configured level is at or below LEVEL_VERBOSE, and the same holds for
            // DEBUG and INFO. Warn, error and any other value fall to the else branch and always
            // pass.
            val level = LogUtil.configuredLevel
            return when(logLevel) {
                LogLevel.LEVEL_VERBOSE -> level <= LogLevel.LEVEL_VERBOSE
                LogLevel.LEVEL_DEBUG -> level <= LogLevel.LEVEL_DEBUG
                LogLevel.LEVEL_INFO -> level <= LogLevel.LEVEL_INFO
                else -> true
            }
        }
    }

    /**
     * Starts false, so nothing reaches logcat until logcatVisible(true). File output never depends
     * on this flag.
     */
    var logcatEnabled = false

    override fun logcatVisible(isVisible: Boolean) {
        logcatEnabled = isVisible
    }

    override fun v(tag: String, msg: String, vararg args: Any?) {

        /** log cat */
        if (logcatEnabled) {
            // SafeFormat is applied only for logcat. The file path receives the unformatted
            // template and args separately.
            Log.v(tag, SafeFormat.format(msg, *args))
        }
        /** 记录日志到本地文件 */
        if (isLoggable(LogLevel.LEVEL_VERBOSE)) {
            // The thread id is read on the calling thread and written next to FileWriter.processId and
            // FileWriter.threadId, so the record names the thread that logged.
            val tid = Process.myTid()
            // Until FileWriter.enabled is true, file records from the vararg overloads are dropped
            // silently.
            if (FileWriter.enabled.get()) {
                FileWriter.postFormatLog(LogLevel.LEVEL_VERBOSE, tag, FileWriter.processId, tid, FileWriter.threadId, msg, *(args as Array<out Any>))
            }
        }

    }

    override fun d(tag: String, msg: String, vararg args: Any?) {
        if (logcatEnabled) {
            Log.d(tag, SafeFormat.format(msg, *args))
        }
        if (isLoggable(LogLevel.LEVEL_DEBUG)) {
            val tid = Process.myTid()
            if (FileWriter.enabled.get()) {
                FileWriter.postFormatLog(LogLevel.LEVEL_DEBUG, tag, FileWriter.processId, tid, FileWriter.threadId, msg, *(args as Array<out Any>))
            }
        }

    }

    override fun i(tag: String, msg: String, vararg args: Any?) {
        if (logcatEnabled) {
            Log.i(tag, SafeFormat.format(msg, *args))
        }
        if (isLoggable(LogLevel.LEVEL_INFO)) {
            val tid = Process.myTid()
            if (FileWriter.enabled.get()) {
                FileWriter.postFormatLog(LogLevel.LEVEL_INFO, tag, FileWriter.processId, tid, FileWriter.threadId, msg, *(args as Array<out Any>))
            }
        }

    }

    override fun w(tag: String, msg: String, vararg args: Any?) {
        if (logcatEnabled) {
            Log.w(tag, SafeFormat.format(msg, *args))
        }
        // Warn skips isLoggable, so it is written whenever the logger is initialized.
        val tid = Process.myTid()
        if (!FileWriter.enabled.get()) {
            return
        }
        FileWriter.postFormatLog(LogLevel.LEVEL_WARN, tag, FileWriter.processId, tid, FileWriter.threadId, msg, *(args as Array<out Any>))
    }

    override fun v(tag: String, msg: () -> Any?) {
        if (logcatEnabled) {
            // "" + msg() turns a null result into the text "null". The lambda is evaluated again
            // for the file line, so it can run twice per call.
            Log.v(tag, "" + msg())
        }
        if (isLoggable(LogLevel.LEVEL_VERBOSE)) {
            FileWriter.verbose(Process.myTid(), tag, "" + msg())
        }

    }

    override fun d(tag: String, msg: () -> Any?) {
        if (logcatEnabled) {
            Log.d(tag, "" + msg())
        }
        if (isLoggable(LogLevel.LEVEL_DEBUG)) {
            FileWriter.debug(Process.myTid(), tag, "" + msg())
        }

    }

    override fun i(tag: String, msg: () -> Any?) {
        if (logcatEnabled) {
            Log.i(tag, "" + msg())
        }
        if (isLoggable(LogLevel.LEVEL_INFO)) {
            FileWriter.info(Process.myTid(), tag, "" + msg())
        }

    }

    override fun w(tag: String, msg: () -> Any?) {
        if (logcatEnabled) {
            Log.w(tag, "" + msg())
        }
        // Written to the file regardless of level and of the logcat flag.
        FileWriter.warn(Process.myTid(), tag, "" + msg())

    }

    override fun e(tag: String, msg: () -> Any?, throwable: Throwable?) {
        if (logcatEnabled) {
            // With a throwable, the message is followed by "Exception occurs at" and the full
            // stack trace. Without one, only the message is logged.
            Log.e(tag, throwable?.let { msg().toString() + " \nException occurs at " + Log.getStackTraceString(it) + " \n"
            }?:"${msg()}")
        }

        // Errors always reach the file, whatever the configured level.
        FileWriter.error(Process.myTid(), tag, throwable?.let {
            "${msg()}" + " \nException occurs at " + Log.getStackTraceString(it) + " \n"
        } ?: "${msg()}")

    }

    override fun v(tag: String, msg: String) {
        if (logcatEnabled) {
            Log.v(tag, msg)
        }
        if (isLoggable(LogLevel.LEVEL_VERBOSE)) {
            FileWriter.verbose(Process.myTid(), tag, msg)
        }

    }

    override fun d(tag: String, msg: String) {
        if (logcatEnabled) {
            Log.d(tag, msg)
        }
        if (isLoggable(LogLevel.LEVEL_DEBUG)) {
            FileWriter.debug(Process.myTid(), tag, msg)
        }

    }

    override fun i(tag: String, msg: String) {
        if (logcatEnabled) {
            Log.i(tag, msg)
        }
        if (isLoggable(LogLevel.LEVEL_INFO)) {
            FileWriter.info(Process.myTid(), tag, msg)
        }

    }

    override fun w(tag: String, msg: String) {
        if (logcatEnabled) {
            Log.w(tag, msg)
        }
        // This warn overload gates file output on the info-level check, unlike the other warn
        // overloads.
        if (isLoggable(LogLevel.LEVEL_INFO)) {
            FileWriter.warn(Process.myTid(), tag, msg)
        }

    }

    override fun e(tag: String, msg: String, throwable: Throwable?, vararg args: Any?) {
        if (logcatEnabled) {
            Log.e(tag, throwable?.let {
                // The stack trace is appended after formatting, so percent signs in it are kept.
                SafeFormat.format(msg, *args) + " \nException occurs at " + Log.getStackTraceString(it)
            }?: SafeFormat.format(msg, *args))
        }

        // The file receives the combined template, with percent signs in the stack trace
        // escaped, plus args, and errorWithArgs does the formatting.
        throwable?.let { FileWriter.errorFormat(Process.myTid(), tag, msg + " \nException occurs at " + Log.getStackTraceString(it).replace("%", "%%"), *(args as Array<out Any>)) }
            ?: FileWriter.errorFormat(Process.myTid(), tag, msg, *(args as Array<out Any>))

    }

    override fun e(tag: String, msg: String, throwable: Throwable?) {
        if (logcatEnabled) {
            Log.e(tag, throwable?.let {
                msg + " \nException occurs at " + Log.getStackTraceString(it)
            }?: msg)
        }

        FileWriter.error(Process.myTid(), tag, throwable?.let {
            "${msg}" + " \nException occurs at " + Log.getStackTraceString(it)
        } ?: "${msg}")

    }
}
