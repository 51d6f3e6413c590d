/*
 * Reports login-flow metrics from one shared singleton. reportLoginStart records the chosen method
 * and a start timestamp, then registers a single login-event listener. For non-SMS methods that
 * listener sends the result with the elapsed time and clears the state. SMS results are sent only
 * through reportSmsLoginResult. Every result call maps success to "0", and maps a failure to its
 * error code, or to "-1" when that code is 0.
 */
package com.yy.yycampro.login.main

import android.os.SystemClock
import com.yy.udbauth.AuthEvent
import unnamed.MetricsReportUtils
import tv.athena.klog.api.KLog

/**
 * 登录链路 MetricsEvent 上报帮助类。
 *
 * 自动注册 LoginHandler.OnLoginEvent 监听，在登录成功/失败时自动上报耗时。
 */
object LoginReportHelper {

    /**
     * Only read or written by the code below: currentMethod and methodStartTime form the shared
     * state between a start call and its result.
     */
    private var startTime = 0L
    @Volatile
    private var currentMethod: String? = null
    private var methodStartTime = 0L
    /**
     * Public so other code can set it. Only reportSmsSendResult reads it, as the base for the SMS
     * send duration; when it is 0, the reported duration is 0.
     */
    var smsSendStartTime = 0L

    private var resultListenerRegistered = false

    /**
     * 注册登录结果事件监听器，只注册一次。
     */
    @Synchronized
    private fun ensureResultListener() {
        // The flag and @Synchronized together ensure that repeated start calls add only one
        // listener, so each login event produces at most one report.
        if (resultListenerRegistered) return
        resultListenerRegistered = true
        LoginHandler.getInstance().addOnLoginEvent { event ->
            if (event is AuthEvent.LoginEvent) {
                val method = currentMethod
                // Events with no pending method are ignored. SMS is skipped because
                // reportSmsLoginResult sends that result itself, which avoids a second
                // auth/login/result for the same attempt.
                if (method == null || method == "sms") return@addOnLoginEvent
                // Success is judged by uid rather than errCode. For example, uid "12345" gives
                // code "0", while uid "0" with errCode 0 gives "-1".
                val isSuccess = (event.uid != "0")
                val code = if (isSuccess) "0" else (if (event.errCode != 0) event.errCode.toString() else "-1")
                // Duration since reportLoginStart. For example, a start at 5000 ms and an event at
                // 6200 ms reports 1200; an unset start reports 0.
                val elapsed = if (methodStartTime > 0) SystemClock.elapsedRealtime() - methodStartTime else 0L
                MetricsReportUtils.reportReturnCode(
                    value = elapsed,
                    name = "auth/login/result",
                    code = code,
                    extendMap = hashMapOf(
                        "method" to method,
                        "errorDomain" to "udb",
                        "errorCode" to event.errCode.toString()
                    )
                )
                // Clearing the state makes later events without a new start return early at the
                // null check.
                currentMethod = null
                methodStartTime = 0
            }
        }
    }

    /**
     * 登录开始上报。
     * 自动注册登录结果监听。
     */
    fun reportLoginStart(method: String) {
        // Registering before currentMethod is set ensures the listener exists when this attempt's
        // event arrives.
        ensureResultListener()
        currentMethod = method
        methodStartTime = SystemClock.elapsedRealtime()
        MetricsReportUtils.reportReturnCodeDefaults(
            name = "auth/login/start",
            extendMap = hashMapOf(
                "method" to method
            )
        )
    }

    /**
     * 用户选择登录方式。
     */
    fun reportMethodSelect(method: String, source: String?, privacyAccepted: Boolean) {
        val extendMap = hashMapOf(
            "method" to method,
            "privacyAccepted" to privacyAccepted.toString()
        )
        // The source key is added only when one is given.
        if (source != null) {
            extendMap["source"] = source
        }
        MetricsReportUtils.reportReturnCodeDefaults(
            name = "auth/login/method_select",
            extendMap = extendMap
        )
    }

    /**
     * 用户勾选/取消隐私协议。
     */
    fun reportPrivacyToggle(source: String, accepted: Boolean) {
        MetricsReportUtils.reportReturnCodeDefaults(
            name = "auth/privacy/toggle",
            extendMap = hashMapOf(
                "accepted" to accepted.toString(),
                "source" to source
            )
        )
    }

    /**
     * 短信登录结果。
     * success = true 表示成功，false 表示失败。
     * errorCode 对应 udb errCode。
     */
    fun reportSmsLoginResult(errorCode: Int, success: Boolean) {
        // A failure with errorCode 0 becomes "-1", and any other value is sent as-is. For example,
        // 1001 gives "1001".
        val code = if (success) "0" else (if (errorCode != 0) errorCode.toString() else "-1")
        val elapsed = if (methodStartTime > 0) SystemClock.elapsedRealtime() - methodStartTime else 0L
        MetricsReportUtils.reportReturnCode(
            value = elapsed,
            name = "auth/login/result",
            code = code,
            extendMap = hashMapOf(
                "method" to "sms",
                "errorDomain" to "udb",
                "errorCode" to errorCode.toString()
            )
        )
        // State is cleared only when SMS is the current method, so a method started afterwards
        // keeps its own pending state.
        if (currentMethod == "sms") {
            currentMethod = null
            methodStartTime = 0L
        }
    }

    /**
     * 短信发送结束。
     * @param stage 发送阶段
     * @param errorCode 错误码，失败且为0时上报-1
     */
    fun reportSmsSendResult(stage: String, description: String, errorCode: Int, success: Boolean) {
        // Unlike the login result, errorDomain and errorCode are attached only on failure. The
        // duration is measured from smsSendStartTime, not from the login start.
        val code = if (success) "0" else (if (errorCode != 0) errorCode.toString() else "-1")
        val elapsed = if (smsSendStartTime > 0) SystemClock.elapsedRealtime() - smsSendStartTime else 0L
        KLog.i("LoginReportHelper", "reportSmsSendResult stage=$stage code=$code $description")
        MetricsReportUtils.reportReturnCode(
            value = elapsed,
            name = "auth/sms/send/result",
            code = code,
            extendMap = hashMapOf(
                "stage" to stage
            ).apply {
                if (!success) {
                    this["errorDomain"] = "udb"
                    this["errorCode"] = errorCode.toString()
                }
            }
        )
    }

    /**
     * 短信验证码校验结束。
     * errorCode 内部转换规则：失败且为0时转为-1，其余原样上报。
     * @param errorCode 原始错误码，模块内转换
     * @param success 是否成功
     */
    fun reportSmsVerifyResult(errorCode: Int, success: Boolean) {
        // Verification time is measured from methodStartTime, which is set by reportLoginStart
        // rather than by any SMS-specific timestamp.
        val md = methodStartTime
        val code = if (success) "0" else (if (errorCode != 0) errorCode.toString() else "-1")
        val elapsed = if (md > 0) SystemClock.elapsedRealtime() - methodStartTime else 0L
        MetricsReportUtils.reportReturnCode(
            value = elapsed,
            name = "auth/sms/verify/result",
            code = code,
            extendMap = hashMapOf(
                "method" to "sms"
            ).apply {
                if (!success) {
                    this["errorDomain"] = "udb"
                    this["errorCode"] = errorCode.toString()
                }
            }
        )
    }
}
