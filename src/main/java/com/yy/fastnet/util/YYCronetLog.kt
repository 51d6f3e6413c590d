/*
 * Routes Cronet's log callbacks into KLog at the matching level. Only error forwards the Throwable
 * itself; the other levels append its message straight after msg with no separator and drop the
 * stack trace, while the two-argument overloads pass msg through unchanged.
 */
package com.yy.fastnet.util

import org.chromium.net.ILogDelegate
import tv.athena.klog.api.KLog

object YYCronetLog : ILogDelegate() {
    override fun error(tag: String, msg: String, t: Throwable?) {
        KLog.e(tag, msg, t)
    }

    override fun debug(tag: String, msg: String, t: Throwable?) {
        // The leading empty string forces string concatenation; a null throwable adds nothing.
        KLog.d(tag, "" + msg + (t?.message ?: ""))
    }

    override fun verbose(tag: String, msg: String, t: Throwable?) {
        KLog.v(tag, "" + msg + (t?.message ?: ""))
    }

    override fun info(tag: String, msg: String, t: Throwable?) {
        KLog.i(tag, "" + msg + (t?.message ?: ""))
    }

    override fun warn(tag: String, msg: String, t: Throwable?) {
        KLog.w(tag, "" + msg + (t?.message ?: ""))
    }

    override fun error(tag: String, msg: String) {
        KLog.e(tag, msg)
    }

    override fun debug(tag: String, msg: String) {
        KLog.d(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        KLog.i(tag, msg)
    }

    override fun verbose(tag: String, msg: String) {
        KLog.v(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        KLog.w(tag, msg)
    }
}
