/*
 * Full-screen guide overlay that inflates its layout, gives the got-it button a shared click
 * listener tagged 17, and at once starts sliding the guide image from left to right. Because
 * onTouchEvent always returns true, touches that reach this layout stop here and never fall
 * through to the views beneath it.
 */
package com.yy.yycampro.home.main.ui.guide

import unnamed.ActionClickListener2
import android.view.View
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.yy.yycampro.home.R
import unnamed.EffectTask
import unnamed.GuidePrefs

/**
 * 新手引导 - 引导图从左向右滑动的动画
 */
class GuideClearAnimateFromL @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    val prefs = GuidePrefs(context)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_guide_clear_animate_from_left, this, true)
        
        val ivGuide = findViewById<ImageView>(R.id.ivGuide)
        
        findViewById<TextView>(R.id.btnGotIt).setOnClickListener(ActionClickListener2(this, 17))
        
        startAnimation(ivGuide)
    }

    fun startAnimation(ivGuide: ImageView) {
        val density = context.resources.displayMetrics.density
        // Both offsets are 50 dp converted to pixels. At density 3.0 the image starts at -150 px
        // and ends at 150 px, a travel of 300 px.
        val fromX = -50f * density
        val toX = 50f * density
        
        // The start offset is set before animating so that the slide begins at the left offset.
        ivGuide.translationX = fromX
        
        // The animator starts on its own once configured. After 1500 ms its end action receives
        // the image, the start offset, this view and mode 0.
        ivGuide.animate()
            .translationX(toX)
            .setDuration(1500)
            .withEndAction(EffectTask(ivGuide, fromX, this, 0))
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true // 消费触摸事件
    }
}
