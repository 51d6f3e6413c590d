/*
 * Any edit of the stream settings form re-checks whether it can be confirmed.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpSettingDialogFragment

class RtmpTextWatcher(private val fragment: RtmpSettingDialogFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.updateConfirmButton()
    }
}
