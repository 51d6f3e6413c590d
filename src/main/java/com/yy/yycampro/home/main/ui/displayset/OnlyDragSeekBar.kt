/*
 * A seek bar that moves only when its thumb is dragged: a tap elsewhere on the track is ignored.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class OnlyDragSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatSeekBar(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val bounds = thumb?.bounds ?: return false
            // The thumb's bounds are relative to the padded track, and get some slack for a finger.
            val x = event.x - paddingLeft + thumbOffset
            val slack = bounds.width()
            if (x < bounds.left - slack || x > bounds.right + slack) return false
        }
        return super.onTouchEvent(event)
    }
}
