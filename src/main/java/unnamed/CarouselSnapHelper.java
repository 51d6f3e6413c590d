/*
 * Makes a RecyclerView laid out by CarouselLayoutManager settle on the item that is nearest to its
 * snap offset. findSnapView chooses that item, and calculateDistanceToFinalSnap turns its offset
 * into a scroll distance on whichever axis scrolls. Any other layout manager gets no snap view and
 * zero distances.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.carousel.CarouselLayoutManager;

public class CarouselSnapHelper extends SnapHelper {
    @Override
    public final int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View view) {
        if (!(layoutManager instanceof CarouselLayoutManager)) {
            return new int[]{0, 0};
        }
        CarouselLayoutManager carouselLayoutManager = (CarouselLayoutManager) layoutManager;
        // The manager's i gives the offset for the view's adapter position. A manager that scrolls
        // both ways uses only x.
        int offset = carouselLayoutManager.i(carouselLayoutManager.getPosition(view));
        if (layoutManager.canScrollHorizontally()) {
            return new int[]{offset, 0};
        }
        return layoutManager.canScrollVertically() ? new int[]{0, offset} : new int[]{0, 0};
    }

    @Override
    public final RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
            return super.createScroller(layoutManager);
        }
        return null;
    }

    @Override
    public final View findSnapView(RecyclerView.LayoutManager layoutManager) {
        int childCount = layoutManager.getChildCount();
        View view = null;
        if (childCount != 0 && (layoutManager instanceof CarouselLayoutManager)) {
            // Pick the child with the smallest offset to its snap position.
            int minOffset = Integer.MAX_VALUE;
            // Only a strictly smaller offset replaces the pick, so ties keep the earlier child.
            for (int index = 0; index < childCount; index++) {
                View childAt = layoutManager.getChildAt(index);
                int abs = Math.abs(((CarouselLayoutManager) layoutManager).i(layoutManager.getPosition(childAt)));
                if (abs < minOffset) {
                    minOffset = abs;
                    view = childAt;
                }
            }
        }
        return view;
    }

    @Override
    public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Always returns RecyclerView.NO_POSITION (-1), so SnapHelper leaves flings alone and
        // snapping happens through findSnapView once scrolling stops.
        return -1;
    }
}
