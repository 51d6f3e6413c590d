/*
 * Routes component log calls either to a pluggable ILogDelegate or, when none is set, to
 * android.util.Log, prefixing each tag with "lBeauty". Every level checks the delegate first and
 * returns right after using it, so a message never reaches both sinks. Warn and error tags also
 * get an "@warn" or "@error" suffix, and null messages are logged as empty strings. The short-form
 * methods only forward to the full-named ones.
 */
package unnamed

import android.util.Log
import tv.athena.live.beauty.core.api.ILogDelegate

/**
 * 组件日志
 *
 */
object BeautyLog {

    private const val TAG_PREFIX = "lBeauty"

    /**
     * Read on every call, so setting or clearing it takes effect from the next message; null means
     * fall back to Logcat.
     */
    var delegate: ILogDelegate? = null

    @JvmStatic
    fun logDebug(tag: String, msg: String?) {
        delegate?.let {
            it.d("$TAG_PREFIX $tag", msg.orEmpty())
            return
        }

        Log.d("$TAG_PREFIX $tag", msg.orEmpty())
    }

    @JvmStatic
    fun logInfo(tag: String, msg: String?) {
        delegate?.let {
            it.i("$TAG_PREFIX $tag", msg.orEmpty())
            return
        }

        Log.i("$TAG_PREFIX $tag", msg.orEmpty())
    }

    @JvmStatic
    fun logWarn(tag: String, msg: String?) {
        delegate?.let {
            it.w("$TAG_PREFIX $tag @warn", msg.orEmpty())
            return
        }
        Log.w("$TAG_PREFIX $tag @warn", msg.orEmpty())
    }

    @JvmStatic @JvmOverloads
    fun logError(tag: String, msg: String?, throwable: Throwable? = null) {
        // A throwable sends the call to the three-argument path so the stack trace is kept; e.g.
        // logError("X", "m", ex) ends as e("lBeauty X @error", "m", ex).
        if (throwable != null) return logErrorWithThrowable(tag, msg, throwable)
        delegate?.let {
            it.e("$TAG_PREFIX $tag @error", msg.orEmpty())
            return
        }

        Log.e("$TAG_PREFIX $tag @error", msg.orEmpty())
    }

    @JvmStatic
    fun logErrorWithThrowable(tag: String, msg: String?, throwable: Throwable) {
        delegate?.let {
            it.e("$TAG_PREFIX $tag @error", msg.orEmpty(), throwable)
            return
        }

        Log.e("$TAG_PREFIX $tag @error", msg.orEmpty(), throwable)
    }

    // Short forms some callers use.
    fun d(tag: String, msg: String?) = logDebug(tag, msg)
    fun debug(tag: String, msg: String?) = logDebug(tag, msg)
    fun i(tag: String, msg: String?) = logInfo(tag, msg)
    fun info(tag: String, msg: String?) = logInfo(tag, msg)
    fun w(tag: String, msg: String?) = logWarn(tag, msg)
    fun warn(tag: String, msg: String?) = logWarn(tag, msg)
    fun e(tag: String, msg: String?, throwable: Throwable? = null) = logError(tag, msg, throwable)
    fun error(tag: String, msg: String?, throwable: Throwable? = null) = logError(tag, msg, throwable)
}
