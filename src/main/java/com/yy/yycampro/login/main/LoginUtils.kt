/*
 * Builds udb auth requests and sends them through AuthSDK's login channel. sendAuthRequest
 * marshals each request, wraps it in a LoginWithAuthReq and returns the SDK's send code. Results
 * arrive later as LoginEvents, which registerLoginListener delivers to callers through a
 * LoginEventListener. It also returns the user to the home activity.
 */
package com.yy.yycampro.login.main

import android.content.Intent
import com.yy.udbauth.AuthEvent
import com.yy.udbauth.AuthRequest
import com.yy.udbauth.AuthSDK
import com.yy.udbauth.yyproto.outlet.AuthLoginRequest
import com.yy.yycampro.baselib.api.home.IHomeService
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.LogUtil
import unnamed.OneKeyTokenInfo

object LoginUtils {

    private const val TAG = "LoginUtils"

    fun sendSmsCode(phone: String): Int {
        // The context string is a prefix plus a fresh AuthSDK context, so a listener can match the
        // resulting LoginEvent to this request by its context.
        return sendAuthRequest(
            AuthRequest.SendSmsReq(
                phone, 1, 0, null,
                "SendSmsReq_" + AuthSDK.generateContext()
            )
        )
    }

    fun jumpBackToHomeActivity() {
        KLog.i(TAG, "jumpBackToHomeActivity")
        ActivityTracker.currentActivity?.let {
            // Does nothing when no activity is current or IHomeService is not available;
            // SINGLE_TOP with CLEAR_TOP reuses an existing home activity and drops the activities
            // above it.
            AxisCenter.getService(IHomeService::class.java)?.jumpBackToHomeActivity(
                it,
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }
    }

    fun registerLoginListener(callback: (LoginHandler.AuthEventListener, AuthEvent.LoginEvent) -> Unit) {
        // Each call adds a new listener and none are removed here, so the callback must unregister
        // the listener it is passed.
        LoginHandler.getInstance().addOnLoginEvent(LoginEventListener(callback))
    }

    fun sendAuthRequest(req: AuthRequest.AuthBaseReq): Int {
        KLog.i(TAG, "sendAuthRequest $req")
        return AuthSDK.getLogin().sendRequest(AuthLoginRequest.LoginWithAuthReq().apply {
            mAuthData = req.marshall()
        })
    }

    fun thirdPartyLogin(
        openId: String?,
        accessToken: String?,
        userId: String,
        thirdAppkey: String?,
        bindMobile: Boolean = false,
        extra: String? = null,
        oneKeyLoginExtra: OneKeyTokenInfo? = null
    ) {
        // The access token is masked in this log line.
        KLog.d(TAG, "thirdLogin $openId, ***, Oauth, $userId, $thirdAppkey")
        val req = AuthRequest.ThirdPartyLoginReq(
            openId, accessToken, "Oauth", userId,
            "ThirdPartyLogin_" + AuthSDK.generateContext()
        )
        req.oauthType = "1"
        req.thirdAppkey = thirdAppkey
        req.bindMobile = bindMobile
        req.mobile_login_unified_flag = "3"
        // Operator fields are copied only for a one-key login; otherwise the request keeps its
        // defaults.
        if (oneKeyLoginExtra != null) {
            req.operator = oneKeyLoginExtra.operator
            req.cu_version = oneKeyLoginExtra.CUVersion
            req.one_key_sdk_version = oneKeyLoginExtra.oneKeySdkVersion
            req.op_appid = oneKeyLoginExtra.appid
        }
        // The send code is only logged; the login outcome arrives later as a LoginEvent.
        LogUtil.logCode(sendAuthRequest(req), "thirdLogin ", TAG)
    }
}
