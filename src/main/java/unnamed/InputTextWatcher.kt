/*
 * Enables the feedback screen's submit button only while the question text is not blank.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.yy.yycampro.person.main.person.FeedbackActivity

class InputTextWatcher(val activity: FeedbackActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val enabled = !s.isNullOrBlank()
        activity.binding.questionLabel.isEnabled = enabled
        activity.binding.questionLabel.alpha = if (enabled) 1f else 0.6f
    }
}
