/*
 * Shows the recording time inside a RelativeLayout built from an inflated layout; callers pass in
 * strings that are already formatted through setTimeText.
 */
package com.yy.yycampro.home.main.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import com.yy.yycampro.home.R

/**
 * DESC :  视频录制 录制时间显示
 */
class MediaRecordTimerView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Lazy because property initializers run before the init block inflates the layout, so an
     * eager lookup here would find nothing.
     */
    private val textViewLazy: Lazy<TextView> = lazy {
        findViewById(R.id.record_time_view)
    }

    /**
     * 获取显示录制时间
     */
    private val textView: TextView
        get() {
            return textViewLazy.value
        }

    init {
        inflate(context, R.layout.view_media_record_timer_view, this)
    }

    /**
     * 设置录制时间
     */
    fun setTimeText(timeText: String?) {
        textView.text = timeText
    }
}
