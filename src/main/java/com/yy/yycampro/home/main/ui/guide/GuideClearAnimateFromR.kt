/*
 * Full-screen guide overlay, the mirror of the left variant: it inflates the right-hand layout,
 * tags its got-it listener 18, and slides the guide image from right to left. Because onTouchEvent
 * always returns true, touches that reach this layout never pass through to the views below.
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
 * 新手引导 - 引导图从右向左滑动的动画
 */
class GuideClearAnimateFromR @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    val prefs = GuidePrefs(context)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_guide_clear_animate_from_right, this, true)
        
        val ivGuide = findViewById<ImageView>(R.id.ivGuide)
        
        findViewById<TextView>(R.id.btnGotIt).setOnClickListener(ActionClickListener2(this, 18))
        
        startAnimation(ivGuide)
    }

    fun startAnimation(ivGuide: ImageView) {
        val density = context.resources.displayMetrics.density
        val fromX = -50f * density
        val toX = 50f * density
        
        // The image starts at +50 dp and moves to -50 dp, the reverse of the left variant. At
        // density 2.0 that is 100 px to -100 px.
        ivGuide.translationX = toX
        
        // The end action gets the right offset (toX) and mode 1, where the left variant passes
        // fromX and mode 0. Those two values are all that separates the two end tasks.
        ivGuide.animate()
            .translationX(fromX)
            .setDuration(1500)
            .withEndAction(EffectTask(ivGuide, toX, this, 1))
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true // 消费触摸事件
    }
}
