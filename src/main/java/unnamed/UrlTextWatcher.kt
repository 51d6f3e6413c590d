/*
 * Text watcher that ignores the before and during callbacks. After every edit it asks the RTMP
 * settings fragment to refresh its confirm button, so the button follows the field's current text.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpSettingDialogFragment

class UrlTextWatcher(private val fragment: RtmpSettingDialogFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // No implementation needed
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // No implementation needed
    }

    override fun afterTextChanged(s: Editable?) {
        fragment.updateConfirmButton()
    }
}
