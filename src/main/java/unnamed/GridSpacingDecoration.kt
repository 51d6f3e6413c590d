/*
 * Sets per-item offsets in a grid: the top offset is zeroed, and each item gets the given space
 * on its left and right once the parent is measured.
 */
package unnamed

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager 的 ItemDecoration，按列设置左右偏移
 */
class GridSpacingDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position, which getChildAdapterPosition reports as -1, keep their
        // top offset.
        if (position >= 0) outRect.top = 0
        val contentWidth = parent.measuredWidth
        // Before the parent is measured its width is 0, and the horizontal offsets are left
        // unchanged.
        if (contentWidth > 0) {
            outRect.left = space
            outRect.right = space
        }
    }
}
