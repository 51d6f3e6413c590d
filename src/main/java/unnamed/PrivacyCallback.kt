/*
 * Hands the privacy SDK the host's login state: uid and ticket of the logged-in user from the
 * login service, and empty values while no login service exists.
 */
package unnamed

import com.yy.sec.yyprivacysdk.PrvControlManager

class PrivacyCallback : PrvControlManager.ICallBack {
    override fun getUid(): String = ServiceAccessor.getLoginService()?.getUid()?.toString() ?: ""

    override fun getTicket(): String = ServiceAccessor.getLoginService()?.getOtp() ?: ""

    override fun isLogin(): Boolean = ServiceAccessor.getLoginService()?.isLogin() ?: false
}
