/*
 * Receives global account events from the Sapi SDK and mostly logs them. A request to initialise
 * the SDK is answered by initialising the account manager with the application. Validation and
 * login-status events also log the manager's current login state, and validation and logout run
 * the base behaviour first.
 */
package unnamed

import android.app.Application
import android.content.Context
import com.baidu.sapi2.SapiAccount
import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.callback.GlobalCallback
import com.yy.yycampro.login.main.BdPassAdapter
import tv.athena.klog.api.KLog

private const val TAG = "BDPassAdapter"

class PassAccountCallback(application: Application) : GlobalCallback() {

    /**
     * Kept as the Application itself rather than a shorter-lived context.
     */
    private val context: Context = application

    override fun onNeedInitPassSdk() {
        KLog.i(TAG, "onNeedInitPassSdk")
        BdPassAdapter.initSapiAccountManager(context)
    }

    override fun onValidateSuccess(account: SapiAccount) {
        super.onValidateSuccess(account)
        val isLogin = SapiAccountManager.getInstance().isLogin
        KLog.i(TAG, "onValidateSuccess $account, $isLogin")
    }

    override fun onLogoutSuccess(account: SapiAccount) {
        super.onLogoutSuccess(account)
        KLog.i(TAG, "onLogoutSuccess $account")
    }

    override fun onLoginStatusChange() {
        LogUtil.logBoolean("onLoginStatusChange isLogin: ", TAG, SapiAccountManager.getInstance().isLogin)
    }
}
