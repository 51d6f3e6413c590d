/*
 * Enables the fragment's subtitle text view at full opacity while the edited text is non-empty,
 * and disables and dims it otherwise. The before and after callbacks do nothing.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.yy.yycampro.home.databinding.ResourceFragmentTextEditBinding
import com.yy.yycampro.home.main.resourcelibrary.text.TextEditFragment

class TextEditWatcher(private val fragment: TextEditFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Null and empty text both take the else branch. If binding is null, the safe calls skip
        // the update entirely. Example: deleting the last character sets alpha to 0.4.
        if (s != null && s.isNotEmpty()) {
            fragment.binding?.subtitleText?.isEnabled = true
            fragment.binding?.subtitleText?.alpha = 1f
        } else {
            fragment.binding?.subtitleText?.isEnabled = false
            fragment.binding?.subtitleText?.alpha = 0.4f
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

}
