/*
 * The login a click asked for, run once the privacy terms are agreed: 0 QQ, 1 Baidu, 2 YY account
 * screen, 3 phone, 4 WeChat.
 */
package unnamed

import android.content.Intent
import com.yy.yycampro.login.main.BdPassAdapter
import com.yy.yycampro.login.main.LoginActivity
import com.yy.yycampro.login.main.LoginReporter
import com.yy.yycampro.login.main.YYLoginActivity

class PrivacyAgreedAction(val activity: LoginActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> activity.loginWithQq()
            1 -> {
                LoginReporter.reportLoginStart("baidu")
                BdPassAdapter.login(activity.applicationContext, BdPassLoginCallback())
            }
            2 -> activity.startActivity(Intent(activity, YYLoginActivity::class.java))
            3 -> activity.login()
            else -> activity.loginWithWechat()
        }
    }
}
