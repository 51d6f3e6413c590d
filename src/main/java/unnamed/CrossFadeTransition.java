/*
 * Replaces an ImageView's drawable through a TransitionDrawable running from the current image, or
 * a transparent one when the view is empty, to the new drawable.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class CrossFadeTransition implements Transition2<Drawable> {

    @Override
    public final boolean transition(Object data, ImageTarget target) {
        Drawable drawable = (Drawable) data;
        ImageView imageView = (ImageView) target.view;
        Drawable existing = imageView.getDrawable();
        if(existing == null) {
            existing = new ColorDrawable(0x00000000);
        }
        // wrap both drawables in a transition and start it
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] { existing, drawable });
        // With cross-fade off the old layer stays drawn beneath the new one; duration 0 shows the
        // final state at once.
        transition.setCrossFadeEnabled(false);
        transition.startTransition(0);
        target.setDrawable(transition);
        return true;
    }
}
