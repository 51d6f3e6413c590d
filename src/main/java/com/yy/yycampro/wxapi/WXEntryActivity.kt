/*
 * Receives callbacks from the WeChat Open SDK after the app hands off to WeChat, and routes each
 * response by its type and error code. Both onCreate and onNewIntent pass the current intent to
 * the shared IWXAPI held by WeChatManager, which calls back into onResp on this activity.
 * Mini-program launch results go to WeChatManager's stored callback. A successful SendAuth
 * response has its code turned into a third-party login request through LoginUtils. Cancellations,
 * denials and other errors each show a toast before the activity finishes.
 */
package com.yy.yycampro.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.yy.udbauth.AuthRequest
import com.yy.udbauth.AuthSDK
import com.yy.yycampro.R
import com.yy.yycampro.baselib.utils.ext.toast
import com.yy.yycampro.login.main.LoginActivity
import com.yy.yycampro.login.main.LoginUtils
import com.yy.yycampro.login.main.WaitingDialog
import com.yy.yycampro.login.main.WeChatManager

import tv.athena.klog.api.KLog

class WXEntryActivity: Activity(), IWXAPIEventHandler {
    /**
     * Taken from the WeChatManager singleton in onCreate; while it is null, incoming intents are
     * not handled at all.
     */
    var wxApi: IWXAPI? = null

    companion object {
        /**
         * Compared against BaseResp.errCode in the when of onResp, where zero marks success.
         */
        @JvmField
        val ERR_OK = 0
    }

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
        // Replacing the stored intent keeps getIntent() in step with the intent just handled when
        // this activity instance is reused.
        setIntent(intent)
        wxApi?.handleIntent(intent, this);
    }

    override fun onReq(req: BaseReq?) {
        //请求回调，无需处理
    }

    override fun onResp(resp: BaseResp?) {
        // Mini-program responses are checked first and always return here, so they never reach the
        // error-code branches below.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            KLog.i("WXEntryActivity", "onResp 小程序 ${resp.type}, ${resp.errCode}, ${resp.errStr}")
            val subResp = resp as? WXLaunchMiniProgram.Resp
            if (subResp != null) {
                val wechatManager = WeChatManager.getInstance()
                val errCode = subResp.errCode
                val extMsg: String = subResp.extMsg ?: ""
                KLog.i("WeChatManager", "onLaunchMiniProgramResult: code=$errCode, data=$extMsg, launchMiniProgramCallback=${wechatManager.launchMiniProgramCallback}")
                // The callback is optional: if none was set, the result is only logged, but the
                // activity still finishes.
                wechatManager.launchMiniProgramCallback?.invoke(errCode, extMsg)
            }
            finish()
            return
        }
        KLog.i("WXEntryActivity", "onResp 其他 ${resp?.type}, ${resp?.errCode}, ${resp?.errStr}")
        //微信各种返回确认处理
        when(resp?.errCode) {
            ERR_OK -> {
                if (resp is SendAuth.Resp) {
                    val code: String = resp.code//登录code 交由业务端获取
                    KLog.i("WXEntryActivity", "handleLoginSuccess")
                    WeChatManager.getInstance()
                    KLog.d("LoginUtils", "thirdLoginForWx qq, wechatU, Oauth, WX_APP_ID_PLACEHOLDER")
                    // The authorization code from WeChat is sent with fixed provider strings, and
                    // the context is ThirdPartyLogin_ followed by a fresh value from
                    // AuthSDK.generateContext().
                    val req = AuthRequest.ThirdPartyLoginReq("qq", "wechatU", "Oauth", code,
                        "ThirdPartyLogin_" + AuthSDK.generateContext())
                    req.oauthType = "0"
                    req.thirdAppkey = "WX_APP_ID_PLACEHOLDER"
                    req.bindMobile = true
                    req.mobile_login_unified_flag = "3"
                    // The login is started before this activity finishes; its send code is only
                    // logged, and the outcome arrives later as a LoginEvent.
                    KLog.i("LoginUtils", "thirdLogin " + LoginUtils.sendAuthRequest(req))
                    finish()
                    val loadingText = getString(2131888302)
                    // The waiting dialog is shown on the login page, read through get(), so
                    // progress stays visible after this activity closes.
                    val activityRef = LoginActivity.currentActivity
                    // 仅在登录页未结束且未销毁时显示等待框
                    if (activityRef != null) {
                        val activity = activityRef.get()
                        if (activity == null || !activity.isFinishing) {
                            val current = activityRef.get()
                            if (current == null || !current.isDestroyed) {
                                WaitingDialog.show(activityRef.get(), loadingText) { }
                            }
                        }
                    }
                } else {
                    finish()
                }
            }
            // Cancelled and denied authorizations each show their own toast and then close the
            // activity.
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                val cancelText = getString(2131888052)
                cancelText.toast(false)
                finish()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                val s = getString(R.string.yy_login_err_tips_auth_invalid)
                s.toast(false)
                finish()
            }
            else -> {
                val str = getString(R.string.yy_login_err_tips_network)
                str.toast(false)
                finish()
            }
        }
    }

}
