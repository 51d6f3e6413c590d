/*
 * Receives WeChat Pay results from the WeChat Open SDK and forwards them to the payment UI kit.
 * Intents reach onResp through the shared IWXAPI from WeChatManager, just as in the login entry
 * activity. Only pay responses are acted on, and all other responses are ignored.
 */
package com.yy.yycampro.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.yy.yycampro.baselib.utils.pay.PaySdkManager
import com.yy.yycampro.login.main.WeChatManager

import tv.athena.klog.api.KLog
import tv.athena.revenue.payui.YYPayUIKit

import unnamed.AppConfigs

class WXPayEntryActivity: Activity(), IWXAPIEventHandler {
    var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        val wechatManager = WeChatManager.getInstance()
        wxApi = wechatManager.wxApi
        wxApi?.handleIntent(getIntent(), this);
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.i("WXEntryActivity", "onDestroy");
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent() matching the intent that is being handled.
        setIntent(intent)
        wxApi?.handleIntent(intent, this);
    }

    override fun onReq(p0: BaseReq?) {
        //请求回调，无需处理
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            KLog.i("WXEntryActivity", "onResp 微信支付 ${resp.type}, ${resp.errCode}, ${resp.errStr}")
            val errCode = resp.errCode
            val errStr = resp.errStr
            KLog.i("PaySdkManager", "onWxPayResult: errCode=$errCode, errStr=$errStr")
            val appConfig = AppConfigs.getInstance()
            // Prefers the kit already held by PaySdkManager and falls back to one looked up by the
            // configured app id; if both are null, the result is dropped but the activity still
            // finishes.
            val uiKit = PaySdkManager.payUIKit ?: YYPayUIKit.getUIKit(appConfig.appId, 10002)
            // A null errStr is passed on as an empty string.
            uiKit?.onWxPayResult(errCode, errStr ?: "")
            finish()
        }
    }
}
