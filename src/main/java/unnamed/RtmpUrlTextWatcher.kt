/*
 * Keeps the RTMP dialog's advanced icon and confirm button in step with the URL field after every
 * edit.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpSettingDialogFragment

class RtmpUrlTextWatcher(val fragment: RtmpSettingDialogFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // With no binding the icon is left unchanged, but the confirm button is still refreshed.
        fragment.binding?.run {
            advancedIcon.visibility = if (urlInput.text?.isNotEmpty() == true) View.VISIBLE else View.GONE
        }
        fragment.updateConfirmButton()
    }
}
