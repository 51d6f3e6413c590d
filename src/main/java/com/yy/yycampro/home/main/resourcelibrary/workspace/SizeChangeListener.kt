/*
 * Watches the parent's layout after an orientation swap. Once the parent size has changed enough,
 * it posts a LayoutChangeRunnable to the widget with the new parent size, the ratios captured
 * before the swap, and itself.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.view.View
import unnamed.LayoutChangeRunnable
import kotlin.math.abs

/**
 * originalWidth/originalHeight are the parent's size at swap time, not the widget's.
 */
class SizeChangeListener(
    private val originalWidth: Float,
    private val originalHeight: Float,
    private val widget: SizeEditableWidget,
    private val outerRatioX: Float,
    private val outerRatioY: Float,
    private val anchorRatioX: Float,
    private val anchorRatioY: Float
): View.OnLayoutChangeListener{
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    )
    {
        // Example: 1080x1920 becoming 1920x1080 changes both axes by 840, so the runnable is
        // posted. A 40px change on both axes returns early, and this listener stays registered.
        val newWidth = (right - left).toFloat()
        val newHeight = (bottom - top).toFloat()
        // 父容器尺寸变化不足 100px 时忽略
        if (abs(newWidth - originalWidth) < 100f && abs(newHeight - originalHeight) < 100f) {
            return
        }
        widget.post(
            LayoutChangeRunnable(
                widget,
                outerRatioX,
                newWidth,
                outerRatioY,
                newHeight,
                anchorRatioX,
                anchorRatioY,
                v,
                this
            )
        )
    }

}
