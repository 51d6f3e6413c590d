/*
 * The title bar's back action on the scan login result page: it goes through the back dispatcher,
 * whose callback cancels the pending login before leaving.
 */
package unnamed

import com.yy.yycampro.person.main.person.ScanLoginResultActivity

class ResultActionHandler(private val activity: ScanLoginResultActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
