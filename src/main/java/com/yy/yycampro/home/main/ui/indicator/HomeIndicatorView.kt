/*
 * Draws a row of three white dots whose opacity follows a fractional position, so a scroll offset
 * can fade one dot in while its neighbour fades out. Setting position clamps it and redraws.
 * onMeasure sizes the view to fit exactly the dots plus padding.
 */
package com.yy.yycampro.home.main.ui.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class HomeIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val dotCount = 3

    private val dotRadius = 4f * resources.displayMetrics.density
    private val dotSpacing = 24f * resources.displayMetrics.density
    private val inactiveAlpha = 0.45f

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 白色
        color = Color.WHITE
    }

    /**
     * Clamped to 0..2, so out-of-range offsets pin to an end dot; an unchanged value skips
     * invalidate().
     */
    var position: Float = 1f
        set(value) {
            val clamped = value.coerceIn(0f, dotCount - 1f)
            if (field != clamped) {
                field = clamped
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        val startX = paddingLeft + dotRadius

        for (i in 0 until dotCount) {
            val centerX = startX + i * dotSpacing
            val distance = kotlin.math.abs(position - i)
            // Full brightness at distance 0, falling to none at distance 1 or more; at position
            // 1.5, dots 1 and 2 both get factor 0.5 and alpha 0.45 + 0.5 × 0.55 = 0.725.
            val factor = 1f - kotlin.math.min(distance, 1f)
            val alpha = inactiveAlpha + factor * (1f - inactiveAlpha)
            dotPaint.alpha = (alpha * 255).toInt().coerceIn(0, 255)

            canvas.drawCircle(centerX, centerY, dotRadius, dotPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Two radii cover the outer half-dots and two spacings cover the gaps between three
        // centres.
        val desiredWidth = (dotRadius * 2 + dotSpacing * (dotCount - 1) + paddingLeft + paddingRight).toInt()
        val desiredHeight = (dotRadius * 2 + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }
}
