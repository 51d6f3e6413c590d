/*
 * Animates one ripple wave over 2.5 s. It recomputes the wave's scale and alpha from the time
 * since its startTime and reposts itself on the view every 33 ms until that time has passed. It
 * only writes the Wave fields; RippleView's own redraw loop paints them.
 */
package com.yy.yycampro.home.main.ui.view

import unnamed.CommonHelpers

/**
 * 波纹更新器类，实现Runnable接口用于处理波纹动画效果
 *
 * @param wave 波纹对象，包含波纹的状态信息
 * @param view 波纹视图对象，用于执行UI更新操作
 */
class WaveUpdater(private val wave: RippleView.Wave, private val view: RippleView) : Runnable {

    /**
     * 执行波纹动画更新逻辑的方法
     * 根据时间进度计算波纹的缩放和透明度变化，实现平滑的波纹扩散效果
     */
    override fun run() {
        // 最终透明度值，从RippleView中获取波纹结束时的透明度
        val targetAlpha = view.startAlpha
        val currentTime = System.currentTimeMillis()
        val elapsed = currentTime - wave.startTime  // 计算动画已进行的时间

        if (elapsed < 2500) {  // 动画总时长为2.5秒
            // 计算时间进度比例
            val fraction = elapsed / 2500f
            // 限制在 0.0 到 1.0 之间
            val progress = fraction.coerceIn(0f, 1f)

            // 缩放动画效果
            wave.scale = CommonHelpers.scaleAndOffset(1f, view.startScale, fraction, view.startScale)

            // 透明度变化（前 20% 的时间保持初始透明度，之后逐渐下降）
            val alphaProgress = if (progress < 0.2f) 0f
            else progress * progress  // 平方函数：延迟透明度下降，实现先慢后快的效果
            // Example: at 1250 ms progress is 0.5, so alphaProgress is 0.25. Below 500 ms it is 0,
            // which holds the starting alpha, and it jumps to 0.04 at exactly 500 ms.
            wave.alpha = CommonHelpers.scaleAndOffset(targetAlpha, view.endAlpha, alphaProgress, view.endAlpha)

            // 每33ms调用一次自身，即以30fps的频率实现动画效果
            view.postDelayed(this, 33)
        } else {
            // 动画结束，设置最终状态
            wave.scale = 1f          // 最终完全展开
            // This branch does not repost, so it ends this updater's chain.
            wave.alpha = targetAlpha // 最终透明度（极淡）
        }
    }
}
