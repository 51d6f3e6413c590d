/*
 * Extends BaseDragHelper with the hit test StickerDragLayout uses for every capture decision, plus
 * the state and pointer constants that the layout compares against.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.Context
import android.content.res.Resources
import android.view.View
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext.MultiTextFakerViewGroup
import unnamed.BaseDragHelper

class StickerDragHelper(
    context: Context,
    private val layout: StickerDragLayout,
    private val callback2: BaseDragHelper.DragCallback,
) : BaseDragHelper(context, layout, callback2) {

    // Extra touch area around each child, in px
    private val expandPx by lazy { (10 * Resources.getSystem().displayMetrics.density).toInt() }

    /**
     * Topmost child whose bounds, widened by [expandPx], contain the point.
     */
    fun findChildAt(x: Int, y: Int): View? {
        // Walks from the last child down, so the child drawn on top wins where hit areas overlap.
        for (i in layout.childCount - 1 downTo 0) {
            val child = layout.getChildAt(i)
            // Right and bottom are exclusive: with expandPx 30 and a child spanning left 100 to
            // right 200, x hits from 70 to 229.
            if (x < child.left - expandPx ||
                x >= child.right + expandPx || y < child.top - expandPx ||
                y >= child.bottom + expandPx
            ) {
                continue
            }
            // A MultiTextFakerViewGroup counts as hit only when its own findTopChildAt finds
            // something at the point; otherwise the search goes on to the children below it.
            if (child is MultiTextFakerViewGroup && child.findTopChildAt(x, y) == null) {
                continue
            }
            return child
        }
        return null
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_DRAGGING = 1
        const val STATE_SETTLING = 2
        const val INVALID_POINTER = -1
    }
}
