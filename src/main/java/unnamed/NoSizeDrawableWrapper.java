/*
 * Drawable wrapper built with no wrapped drawable that always reports zero intrinsic width and
 * height, so it adds no natural size.
 */
package unnamed;

import androidx.annotation.RestrictTo;
import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP_PREFIX})
public class NoSizeDrawableWrapper extends DrawableWrapperCompat {

  @Override
  public final int getIntrinsicWidth() {
    return 0;
  }

  @Override
  public final int getIntrinsicHeight() {
    return 0;
  }

  protected NoSizeDrawableWrapper() {
    super(null);
  }
}
