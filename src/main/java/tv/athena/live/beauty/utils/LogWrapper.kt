/*
 * Maps short and long logging names onto four BeautyLog levels: d, debug and a all log at debug
 * level, and i and info at info level.
 */
package tv.athena.live.beauty.utils

import unnamed.BeautyLog

/**
 * Short logging calls of the beauty UI, written through BeautyLog.
 */
object LogWrapper {
    fun d(tag: String, msg: String?) = BeautyLog.logDebug(tag, msg)

    fun debug(tag: String, msg: String?) = BeautyLog.logDebug(tag, msg)

    fun a(tag: String, msg: String?) = BeautyLog.logDebug(tag, msg)

    fun i(tag: String, msg: String?) = BeautyLog.logInfo(tag, msg)

    fun info(tag: String, msg: String?) = BeautyLog.logInfo(tag, msg)

    fun warning(tag: String, msg: String?) = BeautyLog.logWarn(tag, msg)

    /**
     * e needs a non-null message; error can also pass a throwable, which defaults to null.
     */
    fun e(tag: String, msg: String) = BeautyLog.logError(tag, msg)

    fun error(tag: String, msg: String, throwable: Throwable? = null) = BeautyLog.logError(tag, msg, throwable)
}
