/*
 * The back arrow of the feedback screen: it goes back as the back key does, so an open keyboard
 * is closed first.
 */
package unnamed

import com.yy.yycampro.person.main.person.FeedbackActivity

class FeedbackAction(val activity: FeedbackActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        activity.onBackPressedDispatcher.onBackPressed()
    }
}
