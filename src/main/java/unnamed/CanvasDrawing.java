/*
 * Holder for OnDraw, a callback that draws onto a Canvas it is given.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasDrawing {
   public interface OnDraw {
      void draw(Canvas canvas);
   }
}
