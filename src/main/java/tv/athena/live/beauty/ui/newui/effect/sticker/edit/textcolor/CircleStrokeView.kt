/*
 * Draws a round color swatch: a filled circle in solidColor inside an outline ring in
 * outlineColor, with a wider white ring added when showStroke is set. Each setter calls
 * invalidate, so changing a property redraws the view. One shared Paint is reconfigured before
 * each circle.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import kotlin.math.min
import unnamed.DialogUtils

/**
 * 颜色选择器
 */
class CircleStrokeView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(ctx, attrs, defStyle) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    // Its getter would otherwise clash with View.getSolidColor() on the JVM.
    @get:JvmName("getSolidFillColor")
    var solidColor = 0
        set(@ColorInt value) {
            field = value
            invalidate()
        }
    var outlineColor = 0
        set(@ColorInt value) {
            field = value
            invalidate()
        }
    var showStroke = false
        set(value) {
            field = value
            invalidate()
        }

    private val selectedStrokeWidth = DialogUtils.dpIntToPx(4).toFloat()
    private val strokeWidth = DialogUtils.dpIntToPx(2).toFloat()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // h is half the shorter side and serves as both the center coordinate and the outer
        // radius, so the drawing fits the top-left square of the view.
        val h = min(width, height)/2f

        val solidRadius = h
        paint.color = solidColor
        paint.style = Paint.Style.FILL
        // The fill radius is inset by the thin stroke width, which keeps the fill within the
        // outline ring.
        canvas.drawCircle(solidRadius, solidRadius, solidRadius - strokeWidth, paint)

        paint.style = Paint.Style.STROKE
        if (showStroke) {
            paint.color = Color.WHITE
            paint.strokeWidth = selectedStrokeWidth
            canvas.drawCircle(h, h, h - selectedStrokeWidth + 2, paint)

            paint.color = outlineColor
            paint.strokeWidth = strokeWidth
            // The outline is pulled a further 3 dp inward so it sits inside the white selection
            // ring.
            canvas.drawCircle(h, h, h - strokeWidth-DialogUtils.dpIntToPx(3), paint)
        } else {
            paint.color = outlineColor
            paint.strokeWidth = strokeWidth
            canvas.drawCircle(h, h, h - strokeWidth, paint)
        }
    }
}
