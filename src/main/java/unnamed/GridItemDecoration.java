/*
 * Sets per-item offsets for a grid that has one full-width item at fullSpanPosition. That item
 * gets no side insets, and the items before it are split into spanCount columns by position. Items
 * after it are counted from the following position, so their columns restart at the first. The
 * horizontal offsets divide horizontalSpacing so that every gap between neighbours is equal, and
 * spanCount must be non-zero because it is used as a divisor.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int topSpacing;
    public int horizontalSpacing;
    public int fullSpanPosition;
    public GridLayoutManager layoutManager;

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int spacing = this.horizontalSpacing;
        int spanCount = this.spanCount;
        boolean fullSpanVisible = false;
        View fullSpanView = this.layoutManager.findViewByPosition(this.fullSpanPosition);
        // Visibility 0 is View.VISIBLE. When the full-span item is visible, it and every later
        // item get a 2 dp top inset instead of topSpacing.
        if (fullSpanView != null && fullSpanView.getVisibility() == 0) {
            fullSpanVisible = true;
        }
        int childAdapterPosition = recyclerView.getChildAdapterPosition(view);
        int fullSpanPosition = this.fullSpanPosition;
        if (childAdapterPosition == fullSpanPosition) {
            rect.left = 0;
            rect.right = 0;
            rect.top = fullSpanVisible ? (int) DimensionConverter.dpToPx(2) : 0;
        } else if (childAdapterPosition < fullSpanPosition) {
            int column = childAdapterPosition % spanCount;
            // With spacing 30 and spanCount 3, the columns get left/right insets of 0/20, 10/10
            // and 20/0, so each pair of neighbours adds up to 30.
            rect.left = (column * spacing) / spanCount;
            rect.right = spacing - (((column + 1) * spacing) / spanCount);
            rect.top = 0;
        } else if (childAdapterPosition > fullSpanPosition) {
            // Items after the full-span item are counted from the position that follows it
            int column = ((childAdapterPosition - fullSpanPosition - 1) % spanCount) + 1;
            // Here column runs from 1 to spanCount. With fullSpanPosition 3 and spanCount 3,
            // position 4 gives column 1, so with spacing 30 it gets left 0 and right 20.
            rect.left = (((column - 1) * spacing) / spanCount);
            rect.right = spacing - ((spacing * column) / spanCount);
            rect.top = fullSpanVisible ? (int) DimensionConverter.dpToPx(2) : this.topSpacing;
        }
    }
}
