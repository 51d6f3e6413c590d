/*
 * Marks the sticker drag layout as laid out: on a global layout pass it sets the flag that
 * StickerDragFakerFragment combines with its sticker flows, so placeholders are only added once
 * the layout has a size.
 */
package unnamed

import android.view.ViewTreeObserver
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment

class StickerLayoutListener(
    private val fragment: StickerDragFakerFragment,
    private val layoutReady: MutableStateFlow<Boolean>,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val layout = fragment.dragLayout ?: return
        if (layout.width > 0 && layout.height > 0) {
            layoutReady.value = true
        }
    }
}
