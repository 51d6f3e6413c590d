/*
 * Draws a small filled dot over a LinearLayout's children when needShowRedPoint is set. It widens
 * the measured width by dotRadius plus dotMargin so the dot has room.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import unnamed.DialogUtils


public class RedPointLinearLayout constructor(
    context: Context, attrs: AttributeSet
) : LinearLayout(context, attrs) {

    private val redPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * The flag is read only while drawing; assigning it does not redraw the view by itself.
     */
    var needShowRedPoint = false


    companion object {
        val dotRadius = DialogUtils.dpIntToPx(3)
        val dotMargin = DialogUtils.dpIntToPx(3)
    }

    init {
        redPointPaint.color = Color.parseColor("#FA3F45")
        redPointPaint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawing after super.dispatchDraw puts the dot on top of the children.
        super.dispatchDraw(canvas)
        if (!needShowRedPoint) return
        // 在顶部画一个小红点
        val isRtl =DialogUtils.isRtl()
        // In LTR, the dot touches the right edge. In RTL, it sits past half of the width minus
        // 50dp. For example, a 200px width with 50dp as 150px and a 9px radius gives (200 - 150) /
        // 2 + 9 = 34.
        val centerX =if (isRtl) (measuredWidth -DialogUtils.dpIntToPx(50)) / 2f + dotRadius else measuredWidth.toFloat() - dotRadius
        val centerY = dotRadius.toFloat()
        canvas.drawCircle(centerX, centerY, dotRadius.toFloat(), redPointPaint)
    }




    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measuredWidth + dotRadius + dotMargin, measuredHeight
        ) // 为红点留出空间
    }

}
