/*
 * First-time RTMP guide overlay. It inflates its layout over a dark background, forwards the
 * experience button tap to onExperienceClick, and swallows every other touch. Whenever window
 * insets arrive, it raises its bottom margin by the navigation bar height.
 */
package com.yy.yycampro.home.main.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.yy.yycampro.home.R

/**
 * 首次新建 RTMP 时的新手引导
 */
class NewRtmpFirstGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {
    /**
     * Null until the host assigns it, so taps on the button before then do nothing.
     */
    var onExperienceClick: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_cldd_rtmp_first_guide, this, true)
        
        // 半透明黑色背景
        setBackgroundColor(0xF7000000.toInt())
        // Being clickable and returning true from onTouchEvent together keep taps from passing
        // through to the views underneath.
        isClickable = true
        
        // 立即体验按钮点击事件
        findViewById<View>(R.id.btnExperience).setOnClickListener {
            onExperienceClick?.invoke()
        }
        
        // 处理系统窗口插入，适配底部导航栏高度
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // Only FrameLayout.LayoutParams get the margin; under any other parent type the cast
            // yields null and nothing changes. The insets are returned unconsumed.
            val layoutParams = view.layoutParams as? LayoutParams
            layoutParams?.let {
                it.bottomMargin = navigationBarHeight
            }
            insets
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true // 消费触摸事件
    }
}
