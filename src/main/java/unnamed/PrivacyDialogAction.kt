/*
 * Refuse action of the login privacy dialog: the login stays undone, only the refusal is logged
 * (kind tells which login button asked).
 */
package unnamed

import tv.athena.klog.api.KLog

class PrivacyDialogAction(val kind: Int) : Runnable {
    override fun run() {
        KLog.i("LoginActivity", "privacy refused, login not started, kind=$kind")
    }
}
