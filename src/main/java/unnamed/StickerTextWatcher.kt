/*
 * Passes each edit of a sticker's text to the sticker's input callback.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.StickerInputDialogFragment

class StickerTextWatcher(
    private val inputData: StickerInputDialogFragment.StickerInputData,
    private val fragment: StickerInputDialogFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        inputData.onInputText?.invoke(s?.toString().orEmpty())
    }
}
