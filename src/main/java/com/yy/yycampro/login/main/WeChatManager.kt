/*
 * Launches a WeChat mini program through the WeChat open SDK. A lazily created singleton registers
 * the IWXAPI once, keyed on whether appContext is set. launchMiniProgram initializes, builds a
 * WXLaunchMiniProgram request and sends it on the IO scope after a 1200 ms delay. The stored
 * callback is invoked here only when sending fails; a successful send leaves it set.
 */
package com.yy.yycampro.login.main

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.CoroutineScopes
import unnamed.LogFormatter

/**
 * Description: 微信小程序启动工具
 */
class WeChatManager private constructor() {

    companion object {
        @get:JvmName("lazyInstance")
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WeChatManager()
        }

        fun getInstance(): WeChatManager = instance
    }

    var wxApi: IWXAPI? = null
        private set
    private var appContext: Context? = null
    var launchMiniProgramCallback: ((result: Int, description: String) -> Unit)? = null

    /**
     * 初始化微信 API
     */
    fun initWeChat(context: Context) {
        KLog.i("WeChatManager", "webchat init")
        // appContext marks initialization, so later calls skip creation even when registration
        // failed and left wxApi null.
        if (appContext == null) {
            KLog.i("WeChatManager", "webchat init")
            appContext = context.applicationContext
            try {
                wxApi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", true)
                wxApi?.registerApp("WECHAT_APP_ID")
            } catch (throwable: Throwable) {
                // Any failure leaves wxApi null, which launchMiniProgram then treats as a failed
                // send.
                KLog.e("WeChatManager", "wechat register failed", throwable)
                wxApi = null
            }
        }
    }

    /**
     * 启动微信小程序
     * @param userName 小程序原始 ID
     * @param path 小程序页面路径
     * @param miniprogramType 小程序类型（0:正式版，1:开发版，2:体验版）
     * @param callback 启动结果回调
     */
    fun launchMiniProgram(
        userName: String,
        path: String,
        miniprogramType: Int = 0,
        callback: (result: Int, description: String) -> Unit
    ) {
        initWeChat(AppContextHolder.getAppContext())
        val builder = StringBuilder("launchMiniProgram: userName=")
            .append(userName).append(", path=").append(path).append(", type=")
        LogFormatter.appendAndLog(builder, miniprogramType, "WeChatManager")
        // Only the latest callback is kept, so if two launches overlap within the delay, a failure
        // of either one invokes the most recent callback.
        this.launchMiniProgramCallback = callback

        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = miniprogramType

        CoroutineScopes.ioScope.launch {
            // The send waits 1200 ms and then runs off the main thread.
            delay(1200)
            // A null wxApi counts as a failed send, so the callback receives -1 and a message.
            val result = wxApi?.sendReq(req) ?: false
            if (!result) {
                KLog.e("WeChatManager", "sendReq failed")
                launchMiniProgramCallback?.invoke(-1, "微信 API 返回失败")
                // Cleared after use so that a failure is reported only once.
                launchMiniProgramCallback = null
            } else {
                KLog.i("WeChatManager", "sendReq success")
            }
        }
    }

    data class TokenResponse(
        val success: Boolean,
        val token: String,
        val message: String?,
        val userId: String,
    )
}
