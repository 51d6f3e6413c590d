/*
 * Sends login-flow metrics. Each report method builds a return code, an elapsed time and a string
 * map of extras, and passes them to MetricsReportUtils. reportLoginStart records the method and a
 * start time from SystemClock.elapsedRealtime. The later result and verify reports measure their
 * cost from that start, so it must run first or their cost is 0. The first start also adds a
 * LoginReportListener to LoginHandler, once only. All state lives in this singleton's fields and
 * is shared by every caller.
 */
package com.yy.yycampro.login.main

import android.os.SystemClock
import unnamed.LogUtil
import unnamed.MetricsReportUtils

object LoginReporter {
    /**
     * Milliseconds since boot at the last reportLoginStart; 0 means no start is pending, which
     * makes the reported cost 0.
     */
    private var loginStartTime = 0L
    var smsSendStartTime = 0L
    @Volatile
    private var loginMethod: String? = null
    var smsCodeTime = 0L
    private var listenerRegistered = false

    /**
     * Synchronized together with the flag so that concurrent first calls add only one listener;
     * every later call returns at once.
     */
    @Synchronized
    fun registerLoginListener() {
        if (listenerRegistered) return
        listenerRegistered = true
        LoginHandler.getInstance().addOnLoginEvent(LoginReportListener())
    }

    fun reportLoginStart(method: String) {
        registerLoginListener()
        loginMethod = method
        loginStartTime = SystemClock.elapsedRealtime()

        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "auth/login/start",
            0,
            null,
            hashMapOf("method" to method)
        )
    }

    fun reportLoginResult(errorCode: Int, success: Boolean) {
        // e.g. success gives "0", a failure with errorCode 1000013 gives "1000013", and a failure
        // with errorCode 0 gives "-1".
        val returnCode = when {
            success -> "0"
            errorCode != 0 -> errorCode.toString()
            else -> "-1"
        }

        // e.g. a start at 5000 ms and a current time of 7500 ms give a cost of 2500 ms.
        val cost = if (loginStartTime > 0) {
            SystemClock.elapsedRealtime() - loginStartTime
        } else 0L

        // Unlike the send and verify reports, this one includes errorCode even on success, where
        // it is whatever value the caller passed.
        val extra = hashMapOf(
            "method" to "sms",
            "errorDomain" to "udb",
            "errorCode" to errorCode.toString(),
        )

        MetricsReportUtils.reportReturnCode(
            cost,
            "auth/login/result",
            returnCode,
            extra
        )

        // 重置状态
        if (loginMethod == "sms") {
            // Only an sms login clears the start time; for any other method loginStartTime is
            // kept, so a later report still measures from the same start.
            loginMethod = null
            loginStartTime = 0L
        }
    }

    fun reportSmsSendResult(stage: String, reason: String = "", errorCode: Int, success: Boolean) {
        val returnCode = when {
            success -> "0"
            errorCode != 0 -> errorCode.toString()
            else -> "-1"
        }

        val cost = if (smsSendStartTime > 0) {
            SystemClock.elapsedRealtime() - smsSendStartTime
        } else 0L

        // Error fields are added only on failure, so a successful send reports just the stage.
        val extra = hashMapOf("stage" to stage).apply {
            if (!success) {
                put("errorDomain", "udb")
                put("errorCode", errorCode.toString())
            }
        }
        // reason goes only into this log line, not into the metric extras.
        LogUtil.appendAndLog(
            StringBuilder("reportSmsSendResult stage=").append(stage).append(" code=").append(returnCode).append(" "),
            reason,
            "LoginReportHelper"
        )

        MetricsReportUtils.reportReturnCode(
            cost,
            "auth/sms/send/result",
            returnCode,
            extra
        )
    }

    fun reportSmsVerifyResult(errorCode: Int, success: Boolean) {
        val returnCode = when {
            success -> "0"
            errorCode != 0 -> errorCode.toString()
            else -> "-1"
        }

        // Measured from the same loginStartTime as the login result, so this must be reported
        // before reportLoginResult, which may reset that time to 0.
        val cost = if (loginStartTime > 0) {
            SystemClock.elapsedRealtime() - loginStartTime
        } else 0L

        val extra = hashMapOf("method" to "sms").apply {
            if (!success) {
                put("errorDomain", "udb")
                put("errorCode", errorCode.toString())
            }
        }

        MetricsReportUtils.reportReturnCode(
            cost,
            "auth/sms/verify/result",
            returnCode,
            extra
        )
    }

    fun reportLoginMethodSelect(method: String, source: String? = null, privacyAccepted: Boolean) {
        val extra = hashMapOf(
            "method" to method,
            "privacyAccepted" to privacyAccepted.toString(),
        ).apply {
            // A null source leaves the key out rather than sending an empty value.
            if (source != null) put("source", source)
        }
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "auth/login/method_select",
            0,
            null,
            extra
        )
    }

    fun reportPrivacyToggle(source: String, accepted: Boolean) {
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "auth/privacy/toggle",
            0,
            null,
            hashMapOf(
                "accepted" to accepted.toString(),
                "source" to source,
            )
        )
    }
}
