/*
 * Draws a solid-color rounded rectangle that fills the drawable bounds; JsDialogHandler uses it as
 * the dialog background when no gradient is set.
 */
package tv.athena.revenue.payui.utils

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * 自定义圆角Drawable，用于纯色背景
 * 
 * @param color 背景颜色
 */
class RoundedCornerDrawable(color: Int) : Drawable() {
    
    // 圆角半径
    private val cornerRadius = 12f
    
    // 画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
    }
    
    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val rect = RectF(bounds)
        // The same 12f radius on both axes gives circular corners, in pixels.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }
    
    override fun setAlpha(alpha: Int) {
        // Alpha and color filter go straight to the paint and take effect on the next draw.
        paint.alpha = alpha
    }
    
    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
    
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int {
        // Reported as translucent because the corners leave transparent pixels, whatever the
        // color's alpha.
        return PixelFormat.TRANSLUCENT
    }
}
