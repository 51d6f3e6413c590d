/*
 * Draws a small circular progress ring with a filled square at its centre. A full-circle track is
 * drawn first. A progress arc is drawn over it, starting at twelve o'clock and sweeping clockwise
 * by the fraction progress/max. Both setters only store the value and call invalidate(), so onDraw
 * recomputes the sweep from the latest pair.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.yy.yycampro.home.R

//环形进度条
class AudioProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Track and progress paints share the same stroke width, so both arcs fit in the same inset
     * bounds.
     */
    private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f.dpToPx()
        color = context.getColor(R.color.disableButtonBg)
        strokeCap = Paint.Cap.ROUND
    }
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2f.dpToPx()
        color = context.getColor(R.color.t1)
        strokeCap = Paint.Cap.ROUND
    }
    private val dotPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColor(R.color.t1)
    }

    /**
     * Progress is not clamped here; AudioStateView clamps it into 0..max before passing it in.
     */
    private var progress: Float = 0f
    private var max: Float = 100f
    private val arcBounds = RectF()
    private val dotSize = 6f.dpToPx() // 中心正方形大小
    /**
     * Multiplies by screen density. For example, 2dp at density 3 gives 6px.
     */
    private fun Float.dpToPx(): Float {
        return this * context.resources.displayMetrics.density
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    fun setMax(max: Float) {
        this.max = max
        invalidate()
    }

    /**
     * Returns 0 when max is zero or negative, which avoids a division by zero. For example,
     * progress 0.25 with max 1 gives 0.25, so the sweep is 90 degrees.
     */
    fun getProgressPercent(): Float {
        val range = max - 0f
        return if (range <= 0) 0f else (progress - 0f) / range
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets by half the stroke so the stroke is not clipped at the view edge. For example, an
        // 18dp view at density 2 is 36px with a 4px stroke, so the arc rect is 2..34.
        val padding = progressPaint.strokeWidth / 2
        val width = width - padding
        val height = height - padding
        arcBounds.set(padding, padding, width, height)

        canvas.drawArc(arcBounds, -90f, 360f, false, trackPaint)
        val sweepAngle = 360f * getProgressPercent()
        // Nothing is drawn over the track when the sweep is zero or negative.
        if (sweepAngle > 0) {
            canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint)
        }
        // 绘制中心正方形
        val centerX = (this.width - dotSize) / 2f
        // Centres the square on the full view size rather than the inset arc bounds.
        val centerY = (this.height - dotSize) / 2f
        canvas.drawRect(
            centerX,
            centerY,
            centerX + dotSize,
            centerY + dotSize,
            dotPaint
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Default size is 18dp. resolveSize lets an exact or at-most spec from the parent override
        // it.
        val size = 18f.dpToPx().toInt()
        setMeasuredDimension(
            resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec)
        )
    }
}
