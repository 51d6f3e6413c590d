/*
 * Linear layout manager that keeps its orientation and reversal settings but never lets the list
 * scroll vertically.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class FaceAdjustEffectLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollVertically() = false
}
