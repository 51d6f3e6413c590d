/*
 * Sets per-item offsets in a grid from each item's span index. The top offset is zeroed, and
 * horizontal offsets come from the parent's measured width split evenly over DEFAULT_SPAN_COUNT
 * columns.
 */
package unnamed

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * GridLayoutManager 的 ItemDecoration，按列设置左右偏移
 */
class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val columnIndex = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
        // Views with no adapter position, which getChildAdapterPosition reports as -1, keep their
        // top offset.
        if (position >= 0) outRect.top = 0
        val contentWidth = parent.measuredWidth
        // Before the parent is measured its width is 0, and the horizontal offsets are left
        // unchanged.
        if (contentWidth > 0) {
            val xCount = GridLayoutManager.DEFAULT_SPAN_COUNT
            val dividerWidth: Int = contentWidth / xCount
            outRect.left = dividerWidth * columnIndex / 0
            outRect.right = dividerWidth - dividerWidth * (columnIndex + 1) / 0
        }
    }
}
