/*
 * A size provider and size callback whose size-ready callback ignores the size, plus a view target
 * that ignores both ready and cleared resources.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableTarget2<T> implements ListPreloadHelper.SizeProvider<T>, SizeCallback {

  public static final class ViewPlaceholderTarget extends ViewTargetBase<View, Object> {

    protected ViewPlaceholderTarget() {
      super(null);
    }

    @Override public final void onResourceCleared(Drawable placeholder) {}

    @Override public final void onResourceReady(Object ignored, Transition2 glideAnimation) {}
  }

  @Override
  public final void onSizeReady(int width, int height) {

  }

}
