/*
 * Bridges a Baidu SAPI OAuth token request to a boolean callback. Failure and success are logged
 * under one tag. On success the access token goes to BdPassAdapter for credential login before
 * true is reported. onStart and onFinish only log.
 */
package unnamed

import com.baidu.sapi2.callback.SapiCallback
import com.baidu.sapi2.result.OAuthResult
import com.yy.yycampro.baselib.utils.ext.ToastUtils
import com.yy.yycampro.login.main.BdPassAdapter
import tv.athena.klog.api.KLog

class OauthTokenCallback(val callback: (Boolean) -> Unit) : SapiCallback<OAuthResult> {
    override fun onFailure(result: OAuthResult?) {
        val oAuthResult: OAuthResult? = result
        val resultCode = oAuthResult?.resultCode
        val resultMsg = oAuthResult?.resultMsg
        KLog.i("BDPassAdapter", "getOauthAccessToken onFailure code: $resultCode msg: $resultMsg")
        // A missing result or an empty message reports false. A non-empty message is shown as a
        // toast before false is reported.
        if (oAuthResult == null || oAuthResult.resultMsg == null || oAuthResult.resultMsg.isNullOrEmpty()) {
            callback.invoke(false)
            return
        }
        ToastUtils.showToast(oAuthResult.resultMsg, false)
        callback.invoke(false)
    }

    override fun onFinish() {
        KLog.i("BDPassAdapter", "getOauthAccessToken onFinish ")
    }

    override fun onStart() {
        KLog.i("BDPassAdapter", "getOauthAccessToken onStart ")
    }

    override fun onSuccess(result: OAuthResult?) {
        val oAuthResult: OAuthResult? = result
        val openId = oAuthResult?.openid
        KLog.i("BDPassAdapter", "getOauthAccessToken onSuccess OAuthResult:$oAuthResult openId:$openId")
        // The token must be non-empty, so a null or empty accessToken reports false and no login
        // is attempted.
        if (oAuthResult == null || oAuthResult.accessToken == null || oAuthResult.accessToken.isNullOrEmpty()) {
            KLog.e("BDPassAdapter", "getOauthAccessToken onSuccess accessToken is invalidate!")
            callback.invoke(false)
            return
        }
        // Login is started before true is reported to the caller.
        BdPassAdapter.loginWithCredential(oAuthResult.accessToken, null)
        callback.invoke(true)
    }
}
