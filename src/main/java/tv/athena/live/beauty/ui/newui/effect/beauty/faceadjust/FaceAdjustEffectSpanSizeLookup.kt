package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Header items take the whole row of four columns, all other items a single column.
 */
class FaceAdjustEffectSpanSizeLookup(
    private val fragment: FaceAdjustEffectFragment
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        // Every adapter item must be an IFaceItem, or this cast throws.
        val item = fragment.adapter.items[position] as IFaceItem
        return if (item.isHeader()) 4 else 1
    }
}
