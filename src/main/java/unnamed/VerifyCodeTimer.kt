/*
 * 60-second countdown after a verification code is sent: the submit (resend) button is disabled
 * and shows the seconds left, then gets its own label back and is enabled. The label is kept in the
 * button's tag, so a later countdown restores the same text.
 */
package unnamed

import android.os.CountDownTimer
import android.widget.TextView
import com.yy.yycampro.login.R
import com.yy.yycampro.login.main.VerifyCodeActivity

class VerifyCodeTimer(activity: VerifyCodeActivity) : CountDownTimer(60_000L, 1_000L) {
    private val button: TextView? = activity.findViewById(R.id.submit)
    private val label: CharSequence? = button?.let { (it.tag as? CharSequence) ?: it.text.also { text -> it.tag = text } }

    override fun onTick(millisUntilFinished: Long) {
        button?.isEnabled = false
        button?.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        button?.isEnabled = true
        button?.text = label
    }
}
