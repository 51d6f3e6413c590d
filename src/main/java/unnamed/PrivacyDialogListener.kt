/*
 * Button action of the login screen's privacy dialog: kind 0 (agree) ticks the agreement box and
 * then runs the pending login, kind 1 (refuse) only runs the refuse action.
 */
package unnamed

import com.yy.yycampro.login.main.LoginActivity

class PrivacyDialogListener(val activity: LoginActivity, val action: Runnable, val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            activity.updateAgreementIcon(true)
        }
        action.run()
    }
}
