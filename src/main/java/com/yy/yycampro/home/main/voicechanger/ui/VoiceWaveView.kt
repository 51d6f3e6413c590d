/*
 * Draws a row of rounded bars whose height and opacity pulse in a wave that starts at the
 * rightmost bar and moves left. The wave is driven by an endlessly repeating linear animator whose
 * value is the elapsed milliseconds of one cycle. setBarCount trims the row and resizes the cycle,
 * onMeasure sizes the view from the row, and onDraw turns the animation time into each bar's
 * shape.
 */
package com.yy.yycampro.home.main.voicechanger.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.yy.yycampro.R
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class VoiceWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val barWidth: Float = 2f * resources.displayMetrics.density
    val barSpacing: Float = 4.5f * resources.displayMetrics.density

    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white3)
        style = Paint.Style.FILL
    }

    private val barRect = RectF()

    private var barHeights = defaultBarHeights

    private var animationTime = 0f
    /**
     * One 600 ms pulse plus a 135 ms stagger for each extra bar, so the last bar finishes exactly
     * at the end of the cycle. Six bars give 600 + 5 × 135 = 1275 ms.
     */
    private val cycleMillis get() = 600f + (barHeights.size - 1) * 135f
    /**
     * Built after barHeights is set, because cycleMillis reads its size.
     */
    val waveAnimator = ValueAnimator.ofFloat(0f, cycleMillis).apply {
        duration = cycleMillis.toLong()
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { animator ->
            animationTime = animator.animatedValue as Float
            invalidate()
        }
    }

    fun setBarCount(count: Int) {
        val realCount = count.coerceIn(1, defaultBarHeights.size)
        if (realCount == barHeights.size) {
            return
        }
        // Keeps the rightmost heights, so a count of 3 gives 17, 9, 11. Counts outside 1..6 are
        // clamped first.
        barHeights = defaultBarHeights.takeLast(realCount).toFloatArray()
        val running = waveAnimator.isRunning
        waveAnimator.cancel()
        animationTime = 0f
        // The animator's range and duration must be rebuilt from the new cycle length. It is
        // restarted only if it was already running.
        waveAnimator.setFloatValues(0f, cycleMillis)
        waveAnimator.duration = cycleMillis.toLong()
        if (running) {
            waveAnimator.start()
        }
        requestLayout()
        invalidate()
    }



    override fun onDetachedFromWindow() {
        if (waveAnimator.isRunning) {
            waveAnimator.cancel()
        }
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        var left = paddingLeft.toFloat()

        barHeights.forEachIndexed { index, baseHeight ->
            val reverseIndex = barHeights.size - 1 - index
            val elapsed = animationTime - reverseIndex * 135f
            val localProgress = elapsed / 600f
            // Each bar rises over the first 42% of its 600 ms window and falls over the rest.
            val wave = when {
                elapsed <= 0f || elapsed >= 600f -> 0f
                localProgress < 0.42f -> sin(localProgress / 0.42f * (PI / 2).toFloat())
                else -> cos((localProgress - 0.42f) / (1f - 0.42f) * (PI / 2).toFloat())
            }
            // At 126 ms into a bar's window, progress is 0.21 and wave is sin(π/4) ≈ 0.71, so the
            // bar grows about 8.5% and alpha is about 191. At the peak the bar is 12% taller and
            // fully opaque, and idle bars sit at 15% alpha.
            val height = baseHeight * resources.displayMetrics.density * (1f + 0.12f * wave)
            barPaint.alpha = ((0.15f + wave * 0.85f) * 255f).toInt()
            barRect.set(
                left,
                centerY - height / 2f,
                left + barWidth,
                centerY + height / 2f
            )
            canvas.drawRoundRect(barRect, barWidth / 2f, barWidth / 2f, barPaint)
            left += barWidth + barSpacing
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = paddingLeft + paddingRight +
                (barWidth * barHeights.size + barSpacing * (barHeights.size - 1)).toInt()
        val desiredHeight = paddingTop + paddingBottom +
                (defaultBarHeights.max() * 1.12f * resources.displayMetrics.density).toInt()

        setMeasuredDimension(
            resolveSize(desiredWidth, widthMeasureSpec),
            resolveSize(desiredHeight, heightMeasureSpec)
        )
    }

    companion object {
        private val defaultBarHeights = floatArrayOf(9f, 14f, 9f, 17f, 9f, 11f)
    }
}
