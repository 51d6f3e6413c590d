/*
 * Puts a decoded drawable into the target ImageView, wrapping it in a SizedDrawable when the
 * view's layout params give a fixed size. Subclasses supply decodeDrawable; applyResource casts
 * the view to ImageView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

public abstract class DrawableTarget<T> extends ViewResourceTarget<T> {
    @Override
    public final void applyResource(Object obj) {
        Drawable decodeDrawable;
        ImageView imageView = (ImageView) this.view;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        Drawable decodeDrawable2 = decodeDrawable(obj);
        // Width or height of 0 or less, which includes MATCH_PARENT (-1) and WRAP_CONTENT (-2),
        // leaves the drawable unwrapped; for example 200 by 100 wraps it and 200 by -2 does not.
        if (layoutParams == null || layoutParams.width <= 0 || layoutParams.height <= 0) {
            decodeDrawable = decodeDrawable2;
        } else {
            int width = layoutParams.width;
            int height = layoutParams.height;
            Drawable.ConstantState constantState = decodeDrawable2.getConstantState();
            decodeDrawable = new SizedDrawable(new SizedDrawable.SizedState(constantState, width, height), decodeDrawable2);
        }
        imageView.setImageDrawable(decodeDrawable);
    }

    public abstract Drawable decodeDrawable(Object obj);

    protected DrawableTarget() {
        super(null);
    }
}
