/*
 * Holder for OnDraw, a callback that draws onto a Canvas it is given.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.annotation.RestrictTo;

@RestrictTo
public class CanvasDrawing {
   public interface OnDraw {
      void draw(Canvas canvas);
   }
}
