/*
 * Touch listener that returns true for every event, so the view it is attached to never runs its
 * own touch handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.search.SearchView;

public final class SearchViewTouchConsumer implements View.OnTouchListener {
    // Consumes every touch event.
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int value = SearchView.D;
        return true;
    }
}
