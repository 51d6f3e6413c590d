/*
 * Sizes a grid container for an item count by choosing the column count and setting the view's
 * width from a per-cell width plus the gaps between cells.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridColumnLayout {
    public static void applyColumnLayout(int count, View view, GridView grid) {
        // A zero count, or a null grid or view, leaves everything unchanged.
        if (count != 0 && grid != null && view != null) {
            // Cells get narrower once there are three or more items. For example, count 2 gives
            // 2*110+7 = 227 before conversion, and count 4 gives 2*82+7 = 171.
            int cellWidth = count >= 3 ? 82 : 110;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            switch (count) {
                case 1:
                    grid.setNumColumns(1);
                    params.width = DimensionConverter.convert(cellWidth);
                    break;
                case 2:
                    grid.setNumColumns(2);
                    params.width = DimensionConverter.convert((cellWidth * 2) + 7);
                    break;
                case 3:
                    grid.setNumColumns(3);
                    params.width = DimensionConverter.convert((cellWidth * 3) + 14);
                    break;
                // Four items use two columns, giving two rows. Five or more items use three
                // columns, and so do negative counts, which keep the 110 cell width.
                case 4:
                    grid.setNumColumns(2);
                    params.width = DimensionConverter.convert((cellWidth * 2) + 7);
                    break;
                default:
                    grid.setNumColumns(3);
                    params.width = DimensionConverter.convert((cellWidth * 3) + 14);
                    break;
            }
            view.setLayoutParams(params);
        }
    }
}
