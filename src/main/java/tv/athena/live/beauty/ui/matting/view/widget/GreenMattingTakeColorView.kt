/*
 * Draws a round colour swatch: a thin gray circle of fixed size in the middle, a thick ring in the
 * picked colour, and a white ring at the outer edge, all centred in the view. The colour sits in
 * one field that setColor or setDefaultColor replaces, then a redraw is posted.
 */
package tv.athena.live.beauty.ui.matting.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import unnamed.BeautyLog
import unnamed.DimensionUtils

/**
 * @suppress
 * 取色变色view
 *
 * 通过调节画笔的颜色，直接拿到填入之后的效果
 *
 */
internal class GreenMattingTakeColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    // 用户取色颜色
    private var color = Color.parseColor("#FFFFFF")

    // 灰色边框画笔
    private val grayBorderPaint = Paint().apply {
        color = Color.parseColor("#D3D3D3")
        style = Paint.Style.STROKE
        strokeWidth = DimensionUtils.dpIntToPx(1).toFloat()
        isAntiAlias = true
    }

    // 白色画笔
    private val whiteBorderPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = DimensionUtils.dpIntToPx(2).toFloat()
        isAntiAlias = true
    }

    // 取出的颜色画笔，颜色在绘制时设置
    private val colorPaint = Paint().apply {
        color = color
        style = Paint.Style.STROKE
        strokeWidth = DimensionUtils.dpIntToPx(10).toFloat()
        isAntiAlias = true
    }

    /**
     * Radii come from the width only. With a 40dp width, centerX is 20dp. The 10dp colour stroke
     * at 15dp covers 10dp to 20dp from the centre. The 2dp white stroke at 19dp covers the outer
     * 2dp of that ring and is drawn last, so it sits on top.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        // 使用当前取色
        colorPaint.color = color
        // 半径固定的灰色圆圈
        val grayRadius = DimensionUtils.dpIntToPx(7).toFloat()
        canvas.drawCircle(centerX, centerY, grayRadius, grayBorderPaint)
        // 中间的取出来的颜色区域
        val colorRadius = centerX - DimensionUtils.dpIntToPx(5)
        canvas.drawCircle(centerX, centerY, colorRadius, colorPaint)
        // 靠近边缘的白色圆圈
        val whiteRadius = centerX - DimensionUtils.dpIntToPx(1)
        canvas.drawCircle(centerX, centerY, whiteRadius, whiteBorderPaint)

    }

    /**
     * 设置颜色值，会直接刷新ui
     */
    fun setColor(color: Int) {
        this.color = color
        postInvalidate()
    }

    /**
     * 通过颜色字符串设置颜色并刷新ui，解析失败时记录日志
     */
    fun setDefaultColor(color: String?) {
        try {
            // A null or unrecognised string throws; the error is caught and logged, the old colour
            // stays and no redraw is posted.
            this.color = Color.parseColor(color)
            postInvalidate()
        } catch (e: Exception) {
            BeautyLog.logError("ColorView", "setColor: $color")
        }
    }
}
