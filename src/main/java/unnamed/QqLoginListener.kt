/*
 * Receives QQ login UI callbacks. On completion it reads the token, expiry and openid from the
 * JSON response, sets them on the manager's tencent client and starts a third-party login through
 * LoginUtils. Errors and cancels show toasts, and warnings are only logged.
 */
package unnamed

import android.content.Context
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.login.main.LoginUtils
import com.yy.yycampro.login.main.TencentLoginManager
import org.json.JSONObject
import tv.athena.klog.api.KLog
import com.yy.yycampro.login.R

class QqLoginListener(
    val component: TencentLoginManager,
    val context: Context
) : IUiListener {
    override fun onComplete(respObj: Any?) {
        KLog.d("QQManager", "登录成功: $respObj")
        try {
            // A response that is not a JSONObject, or one missing a key, throws here and ends in
            // the catch below, which logs it and shows an error toast.
            val jsonResp = respObj as JSONObject
            val accessToken = jsonResp.getString("access_token")
            val expiresIn = jsonResp.getString("expires_in")
            val openId = jsonResp.getString("openid")

            with(component) {
                // When tencent is null these two calls are skipped, but the third-party login
                // still runs.
                tencent?.setAccessToken(accessToken, expiresIn)
                tencent?.openId = openId
                LoginUtils.registerLoginListener { listener, event -> LambdaDispatcher2(16).invoke(listener, event) }
                LoginUtils.thirdPartyLogin(
                    "qqU",
                    "yy",
                    accessToken,
                    "YOUR_QQ_APP_ID", true, "", null
                )
            }
        } catch (e: Exception) {
            KLog.i("QQManager", "parse QQ response exception ", e)
            showToast(context.getString(R.string.account_loginqq_error), false)
        }
    }

    override fun onError(e: UiError?) {
        KLog.e("QQManager", "登录错误: " + e?.errorMessage)
        showToast(context.getString(R.string.account_loginqq_error), false)
    }

    override fun onCancel() {
        KLog.d("QQManager", "用户取消登录")
        showToast(context.getString(R.string.qq_login_cancel), false)
    }

    override fun onWarning(code: Int) {
        KLog.d("QQManager", "登录警告")
    }
}
