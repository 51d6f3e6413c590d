/*
 * A TextView that paints a dot near its top after the text when needShowRedPoint is set, and
 * widens its measured width by dotRadius plus dotMargin. Having only a Context constructor, it is
 * built in code rather than inflated from XML.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.TextView
import unnamed.DialogUtils


public class RedPointTextView constructor(
    context: Context
) : TextView(context) {

    private val redPointPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var needShowRedPoint = false

    companion object {
        val dotRadius = DialogUtils.dpIntToPx(3)
        val dotMargin = DialogUtils.dpIntToPx(3)
    }


    init {
        redPointPaint.color = Color.parseColor("#FA3F45")
        redPointPaint.style = Paint.Style.FILL_AND_STROKE
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!needShowRedPoint) return
        // 在TextView的顶部画一个小红点
        val isRtl =DialogUtils.isRtl()
        // In LTR, the center sits dotRadius plus dotMargin inside the end padding. For example, a
        // width of 100 with a 6px radius, a 6px margin and no padding gives 88. In RTL, the center
        // is paddingStart.
        val centerX =if (isRtl) paddingStart else measuredWidth - dotRadius - dotMargin - paddingEnd
        val centerY = dotMargin * 2 + dotRadius.toFloat()

        canvas.drawCircle(centerX.toFloat(), centerY, dotRadius.toFloat(), redPointPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            measuredWidth + dotRadius + dotMargin, measuredHeight
        ) // 为红点留出空间
    }

}
