/*
 * Adapter over the Baidu pass SDK: one-key sign-in through PassportSDK, the phone number cached for
 * the one-key panel, and credential login into the udb account with a Baidu access token. A one-key
 * attempt that fails is reported to the caller as unavailable.
 */
package com.yy.yycampro.login.main

import android.content.Context
import com.baidu.sapi2.PassportSDK
import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.callback.OneKeyLoginCallback
import com.baidu.sapi2.result.OneKeyLoginResult
import tv.athena.klog.api.KLog

object BdPassAdapter {

    private const val TAG = "BDPassAdapter"

    /** Masked phone number of the one-key account, empty when none is known. */
    @Volatile
    @JvmStatic
    var cachedAccount: String = ""

    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun initSapiAccountManager(context: Context) {
        appContext = context.applicationContext ?: context
        KLog.i(TAG, "initSapiAccountManager isLogin=${SapiAccountManager.getInstance().isLogin}")
    }

    @JvmStatic
    fun login(context: Context, callback: OneKeyLoginCallback) {
        KLog.i(TAG, "login")
        PassportSDK.getInstance().loadOneKeyLogin(context, object : OneKeyLoginCallback() {
            override fun available(result: OneKeyLoginResult) = callback.available(result)
            override fun unAvailable(result: OneKeyLoginResult?) = callback.unAvailable(result)
            override fun onSuccess(result: OneKeyLoginResult) = callback.onSuccess(result)
            override fun onFail(result: OneKeyLoginResult?) {
                KLog.i(TAG, "login onFail ${result?.resultCode} ${result?.resultMsg}")
                callback.unAvailable(result)
            }
        })
    }

    /** Logs into the udb account with the Baidu OAuth access token; the outcome comes as a LoginEvent. */
    @JvmStatic
    fun loginWithCredential(accessToken: String, extra: String?) {
        KLog.i(TAG, "loginWithCredential")
        LoginUtils.thirdPartyLogin(null, accessToken, "", null, extra = extra)
    }

    @JvmStatic
    fun logout() {
        KLog.i(TAG, "logout")
        cachedAccount = ""
    }

    /** Logout on behalf of the login service (account sign-out). */
    @JvmStatic
    fun logout2() {
        KLog.i(TAG, "logout2")
        logout()
    }

    @JvmStatic
    fun reset() {
        KLog.i(TAG, "reset")
        cachedAccount = ""
    }
}
