/*
 * Forwards the pay SDK's logging calls to KLog at the matching level. Every call first normalizes
 * its tag through resolveTag. The vararg overloads build their text through formatMessage, so a
 * malformed SDK format string still produces a log line.
 */
package com.yy.yycampro.baselib.utils.pay

import com.yy.mobile.framework.revenuesdk.baseapi.log.IRLogDelegate

import tv.athena.klog.api.KLog

class PaySdkLogDelegate : IRLogDelegate {

    override fun verbose(tag: Any?, message: String) {
        KLog.v(resolveTag(tag), message)
    }

    override fun debug(tag: Any?, message: String) {
        KLog.d(resolveTag(tag), message)
    }

    override fun info(tag: Any?, message: String) {
        KLog.i(resolveTag(tag), message)
    }

    override fun warn(tag: Any?, message: String) {
        KLog.w(resolveTag(tag), message)
    }

    /**
     * Only the throwable's message is appended, so debug output carries no stack trace, unlike the
     * error overload below.
     */
    override fun debug(tag: Any?, message: String, throwable: Throwable) {
        KLog.d(resolveTag(tag), "$message ${throwable.message}")
    }

    override fun error(tag: Any?, message: String, throwable: Throwable) {
        KLog.e(resolveTag(tag), message, throwable)
    }

    override fun verbose(tag: Any?, message: String, vararg args: Any?) {
        KLog.v(resolveTag(tag), formatMessage(message, args))
    }

    override fun debug(tag: Any?, message: String, vararg args: Any?) {
        KLog.d(resolveTag(tag), formatMessage(message, args))
    }

    override fun info(tag: Any?, message: String, vararg args: Any?) {
        KLog.i(resolveTag(tag), formatMessage(message, args))
    }

    override fun warn(tag: Any?, message: String, vararg args: Any?) {
        KLog.w(resolveTag(tag), formatMessage(message, args))
    }

    override fun error(tag: Any?, message: String, vararg args: Any?) {
        KLog.e(resolveTag(tag), formatMessage(message, args))
    }

    private fun formatMessage(message: String, args: Array<out Any?>): String {
        // With no args the message is returned as is, so a literal percent sign is never parsed.
        if (args.isEmpty()) return message
        // If String.format throws, as for ("n=%d", "x"), the fallback appends the comma-joined
        // args and gives "n=%d x".
        return runCatching { String.format(message, *args) }.getOrNull() ?: "$message ${args.joinToString()}"
    }

    private fun resolveTag(tag: Any?): String {
        // Null tags, blank strings and objects whose toString is blank all fall back to TAG.
        return when (tag) {
            null -> TAG
            is String -> tag.takeIf { it.isNotBlank() } ?: TAG
            else -> tag.toString().takeIf { it.isNotBlank() } ?: TAG
        }
    }

    companion object {
        private const val TAG = "PaySdkLogDelegate"

        @JvmField
        val instance = PaySdkLogDelegate()
    }
}
