/*
 * Small logging and file helpers shared by the beauty panels and the debug tools: each log call
 * joins a message with one value under a tag.
 */
package com.yy.yycampro.home.main.beauty.user

import java.io.File
import tv.athena.klog.api.KLog

object BeautyLogger {

    fun log(message: StringBuilder, value: Boolean, tag: String) {
        KLog.i(tag, message.append(value).toString())
    }

    fun logValue(message: String, tag: String, value: Any?) {
        KLog.i(tag, message + value)
    }

    fun logFlag(message: String, tag: String, flag: Boolean) {
        KLog.i(tag, message + flag)
    }

    fun logBoolean(message: String, tag: String, flag: Boolean) {
        KLog.i(tag, message + flag)
    }

    fun logList(message: String, tag: String, list: List<*>?) {
        KLog.i(tag, message + list)
    }

    fun infoWithIndex(index: Int, message: String, tag: String) {
        KLog.i(tag, message + index)
    }

    fun fileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** For example ("capture_", 1700000000000, ".jpg") gives "capture_1700000000000.jpg". */
    fun buildFileName(prefix: String, time: Long, suffix: String): String = prefix + time + suffix
}

/** True when path names an existing regular file. */
fun isValidPath(path: String): Boolean = File(path).isFile
