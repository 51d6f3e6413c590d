/*
 * View target that shows a loaded Drawable by setting it on the wrapped ImageView.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableImageTarget extends ViewTarget<Drawable> {
  public DrawableImageTarget(ImageView view) {
    super(view);
  }

  @Override
  public final void setResource(Drawable resource) {
    ((ImageView) view).setImageDrawable(resource);
  }
}
