/*
 * A Drawable that fills its bounds with a single-colour rounded rectangle, applying alpha and the
 * colour filter through its one Paint.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class RoundRectDrawable(
    color: Int
) : Drawable() {

    val cornerRadius = 12f
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }

    override fun draw(canvas: Canvas) {
        // Uses a fixed corner radius of 12 canvas units and builds a fresh RectF from bounds on
        // every draw.
        canvas.drawRoundRect(
            RectF(bounds),
            cornerRadius,
            cornerRadius,
            paint
        )
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
