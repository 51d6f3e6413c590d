package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Header items take the whole row of four columns, all other items a single column.
 */
class FaceAdjustEffectSpanSizeLookup(
    private val fragment: FaceAdjustEffectFragment
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val item = fragment.listAdapter.items[position]
        return if (item.isGroupItem()) 4 else 1
    }
}
