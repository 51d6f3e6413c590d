/*
 * Thin helpers that join a message and its values into one string and log it through KLog;
 * @JvmStatic lets Java call them as statics.
 */
package com.yy.fastnet

import tv.athena.klog.api.KLog

/**
 * 拼接日志文本后交给 KLog，tag 放在最后一个参数
 */
object LogUtil {
    @JvmStatic
    fun info(msg: String, value: Any?, tag: String) {
        KLog.i(tag, msg + value)
    }

    @JvmStatic
    fun warn(msg: String, value: Any?, tag: String) {
        KLog.w(tag, msg + value)
    }

    /**
     * logValue behaves exactly like info: both log msg plus value at info level.
     */
    @JvmStatic
    fun logValue(msg: String, value: Any?, tag: String) {
        KLog.i(tag, msg + value)
    }

    @JvmStatic
    fun infoJoined(msg: String, value: Any?, msg2: String, value2: Any?, tag: String) {
        KLog.i(tag, msg + value + msg2 + value2)
    }

    @JvmStatic
    fun logError(msg: String, e: Throwable, tag: String) {
        // The throwable is appended to the text through its toString and also passed on, so KLog
        // can record it.
        KLog.e(tag, msg + e, e)
    }
}
