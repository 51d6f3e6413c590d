/*
 * The log kit's KLog facade. Every call goes to the installed ILog (mLogImpl, which
 * LogKitScheduler.init sets); until one is installed it writes to android.util.Log, dropping levels
 * below the one the log service was configured with, and, once the log service has opened the log
 * kit's file writer, queues the same line for the log file.
 */
package tv.athena.klog.api

import android.util.Log
import tv.athena.klog.hide.writer.FileWriter

/**
 * Every method tries mLogImpl first; since the ILog methods return Unit, the Elvis branch to out
 * runs only when mLogImpl is null.
 */
object KLog {

    /**
     * Volatile, so a logger installed from another thread is seen by the next call on any thread.
     */
    @JvmField
    @Volatile
    var mLogImpl: ILog? = null

    /** Lowest level written to logcat while no ILog is installed (see ILogService.config). */
    @Volatile
    var fallbackLevel: Int = LogLevel.LEVEL_VERBOSE

    @JvmStatic
    fun v(tag: String, msg: String) {
        mLogImpl?.v(tag, msg) ?: out(LogLevel.LEVEL_VERBOSE, tag, msg, null)
    }

    @JvmStatic
    fun v(tag: String, msg: () -> Any?) {
        // The lambda runs here only on the fallback path; with an ILog installed it is handed over
        // unevaluated, and the "" + prefix turns a null result into the text "null".
        mLogImpl?.v(tag, msg) ?: out(LogLevel.LEVEL_VERBOSE, tag, "" + msg(), null)
    }

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) {
        // The spread operator passes the arguments on one by one rather than as a single array
        // element.
        mLogImpl?.v(tag, format, *args) ?: out(LogLevel.LEVEL_VERBOSE, tag, format(format, args), null)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        mLogImpl?.d(tag, msg) ?: out(LogLevel.LEVEL_DEBUG, tag, msg, null)
    }

    @JvmStatic
    fun d(tag: String, msg: () -> Any?) {
        mLogImpl?.d(tag, msg) ?: out(LogLevel.LEVEL_DEBUG, tag, "" + msg(), null)
    }

    @JvmStatic
    fun d(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.d(tag, format, *args) ?: out(LogLevel.LEVEL_DEBUG, tag, format(format, args), null)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        mLogImpl?.i(tag, msg) ?: out(LogLevel.LEVEL_INFO, tag, msg, null)
    }

    @JvmStatic
    fun i(tag: String, msg: () -> Any?) {
        mLogImpl?.i(tag, msg) ?: out(LogLevel.LEVEL_INFO, tag, "" + msg(), null)
    }

    @JvmStatic
    fun i(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.i(tag, format, *args) ?: out(LogLevel.LEVEL_INFO, tag, format(format, args), null)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        mLogImpl?.w(tag, msg) ?: out(LogLevel.LEVEL_WARN, tag, msg, null)
    }

    @JvmStatic
    fun w(tag: String, msg: () -> Any?) {
        mLogImpl?.w(tag, msg) ?: out(LogLevel.LEVEL_WARN, tag, "" + msg(), null)
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        mLogImpl?.w(tag, format, *args) ?: out(LogLevel.LEVEL_WARN, tag, format(format, args), null)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        mLogImpl?.e(tag, msg, null) ?: out(LogLevel.LEVEL_ERROR, tag, msg, null)
    }

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable?) {
        mLogImpl?.e(tag, msg, throwable) ?: out(LogLevel.LEVEL_ERROR, tag, msg, throwable)
    }

    @JvmStatic
    fun e(tag: String, format: String, vararg args: Any?) {
        // The null Throwable makes this call resolve to ILog's e(tag, msg, throwable, vararg)
        // overload.
        mLogImpl?.e(tag, format, null, *args) ?: out(LogLevel.LEVEL_ERROR, tag, format(format, args), null)
    }

    @JvmStatic
    fun e(tag: String, msg: String, throwable: Throwable?, vararg args: Any?) {
        // On the fallback path msg is treated as a format string and filled with args.
        mLogImpl?.e(tag, msg, throwable, *args) ?: out(LogLevel.LEVEL_ERROR, tag, format(msg, args), throwable)
    }

    /**
     * JvmOverloads also gives Java callers an e(tag, msg) form with a null Throwable.
     */
    @JvmStatic
    @JvmOverloads
    fun e(tag: String, msg: () -> Any?, throwable: Throwable? = null) {
        mLogImpl?.e(tag, msg, throwable) ?: out(LogLevel.LEVEL_ERROR, tag, "" + msg(), throwable)
    }

    /**
     * With no args the text is returned untouched, so a stray % in a plain message cannot throw;
     * if String.format fails, the raw format and the args joined by ", " are returned, e.g. "n=%d"
     * with "x" gives "n=%d x".
     */
    private fun format(format: String, args: Array<out Any?>): String =
        if (args.isEmpty()) format else try {
            String.format(format, *args)
        } catch (e: Exception) {
            format + " " + args.joinToString()
        }

    private fun out(level: Int, tag: String, msg: String, throwable: Throwable?) {
        // Numerically lower levels are dropped before anything is written, so they reach neither
        // the log file nor logcat.
        if (level < fallbackLevel) return
        // The stack trace is appended after a newline, so the file and logcat receive the same
        // text.
        val text = if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable)
        // Lines go to the file only after the log service has enabled the writer; processId and
        // threadId are the values recorded then, while the current thread id is read on each call.
        if (FileWriter.enabled.get()) {
            FileWriter.postLog(level, FileWriter.processId, tag, android.os.Process.myTid(), FileWriter.threadId, text)
        }
        // Any level not matched here, LEVEL_ERROR included, is printed with Log.e.
        when (level) {
            LogLevel.LEVEL_VERBOSE -> Log.v(tag, text)
            LogLevel.LEVEL_DEBUG -> Log.d(tag, text)
            LogLevel.LEVEL_INFO -> Log.i(tag, text)
            LogLevel.LEVEL_WARN -> Log.w(tag, text)
            else -> Log.e(tag, text)
        }
    }
}
