/*
 * Draws a pulsing ripple made of white filled circles, centred in the view, that grow and fade.
 * spawnWave adds a wave about every 1458 ms and hands it to a WaveUpdater, which rewrites the
 * wave's scale and alpha roughly every 33 ms. Meanwhile onDraw paints all current waves and
 * invalidates itself on every frame. At most three waves are kept, and the oldest is dropped
 * first. Spawning needs both a window attachment and a non-zero size, so the first wave usually
 * starts from onSizeChanged.
 */
package com.yy.yycampro.home.main.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class RippleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = DEFAULT_VALUE
) :
    View(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    // === 配置参数 ===
    val startAlpha = 0.001f      // 波纹结束时的透明度（极淡）
    val endAlpha = 0.13f         // 波纹生成时的透明度（13%）
    val startScale = 0.2f        // 起始缩放（从中心开始）
    private val maxWaves = 3

    // === 状态 ===
    private val waves = mutableListOf<Wave>()
    /**
     * Smaller of width and height, so a wave at scale 1 always fits inside the view.
     */
    private var diameter = 0f
    private val spawnRunnable = Runnable { spawnWave() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.WHITE
    }

    init {
        setLayerType(LAYER_TYPE_HARDWARE, null)
    }

    inner class Wave {
        var scale = 0f
        var alpha = 0f
        var startTime: Long = 0L
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clearing first drops waves left over from an earlier attachment before a new one is
        // spawned.
        waves.clear()
        spawnWave()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        waves.clear()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        diameter = minOf(w, h).toFloat()
        if (diameter > 0f) {
            spawnWave()
        }
    }

    fun spawnWave() {
        // This guard also ends the repeating spawn chain once the view is detached or has no size.
        if (!isAttachedToWindow || diameter <= 0f) return

        // 1. 创建新波纹
        val wave = Wave().apply {
            scale = startScale
            alpha = endAlpha  // 从 13% 透明度开始，随后逐渐淡出
            startTime = System.currentTimeMillis()
        }
        waves.add(wave)

        // 2. 启动独立更新任务（每个波纹运行 2.5 秒）
        WaveUpdater(wave, this).run()

        // 3. 控制最大数量
        if (waves.size > maxWaves) {
            // A removed wave keeps running its updater until its 2.5 s have passed, but it is no
            // longer drawn.
            waves.removeAt(0)
        }

        // 4. 间隔生成（平滑连续）
        val spawnDelay = ((0.6666667f - startScale) / (1f - startScale) * 2500f).toLong()
        removeCallbacks(spawnRunnable)
        postDelayed(spawnRunnable, spawnDelay)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (diameter <= 0) return

        val centerX = width / 2f
        val centerY = height / 2f

        for (wave in waves) {
            // Example: a new wave at alpha 0.13 becomes a paint alpha of 33 out of 255.
            val alphaInt = (wave.alpha * 255).toInt()
            paint.alpha = alphaInt

            val currentSize = wave.scale * diameter

            canvas.drawCircle(
                centerX,
                centerY,
                currentSize / 2,
                paint
            )
        }

        // 持续重绘
        invalidate()
    }
}
