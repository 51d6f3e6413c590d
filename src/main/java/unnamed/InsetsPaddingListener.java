/*
 * Adds system window insets to a view's padding on the sides chosen at construction, then passes
 * the updated padding on to a delegate listener. Left and right insets are mapped to start and end
 * according to the view's layout direction.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

class InsetsPaddingListener implements InsetsUtils.InsetsListener {

    /**
     * Each flag turns on one side; all false leaves the padding as it is, and the delegate is
     * still called.
     */
    public InsetsPaddingListener(boolean applyBottom, boolean applyStart, boolean applyEnd, InsetsUtils.InsetsListener delegate) {
        this.applyBottom = applyBottom;
        this.applyStart = applyStart;
        this.applyEnd = applyEnd;
        this.delegate = delegate;
    }

    public final boolean applyBottom;

    public final boolean applyStart;

    public final boolean applyEnd;

    public final InsetsUtils.InsetsListener delegate;

    @Override
    public final WindowInsetsCompat onApplyInsets(
            View view, WindowInsetsCompat insets, InsetsUtils.InsetsPadding padding) {

        if (applyBottom) {
            // The padding object is changed in place, so each call adds the inset on top of the
            // values it already holds.
            padding.bottom += insets.getSystemWindowInsetBottom();
        }
        // In right-to-left layouts the left inset belongs to the end side; for example, a left
        // inset of 24 with applyStart adds 24 to padding.end.
        boolean isRtl = InsetsUtils.isRtl(view);

        if (applyStart) {
            if (isRtl) {
                padding.end += insets.getSystemWindowInsetLeft();
            } else {
                padding.start += insets.getSystemWindowInsetLeft();
            }
        }

        if (applyEnd) {
            if (isRtl) {
                padding.start += insets.getSystemWindowInsetRight();
            } else {
                padding.end += insets.getSystemWindowInsetRight();
            }
        }

        // Padding is set before the delegate runs, and the delegate gets the same updated padding
        // object.
        ViewCompat.setPaddingRelative(view, padding.start, padding.top, padding.end, padding.bottom);
        delegate.onApplyInsets(view, insets, padding);
        // The insets are returned unconsumed.
        return insets;
    }
}
