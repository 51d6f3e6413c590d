/*
 * Refreshes the RTMP settings dialog's buttons after each text edit. The before-change and
 * during-change callbacks do nothing.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpSettingDialogFragment

class RtmpSettingTextWatcher(
    private val dialog: RtmpSettingDialogFragment,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) = Unit

    override fun afterTextChanged(s: Editable?) {
        // This is false only when the selected item's preset is true. No selection, a null preset,
        // or preset false all refresh the confirm button.
        if (dialog.viewModel.clickItem.value
                ?.preset
                ?.not()
            != false
        ) {
            dialog.updateConfirmButton()
        }
        // The clear button is refreshed on every edit, whatever the preset state.
        dialog.updateClearButton()
    }
}
