/*
 * Movement method of the feedback text fields: the text scrolls inside the field, and while the
 * finger is on it the surrounding scroll view does not take the gesture.
 */
package com.yy.yycampro.person.main.person

import android.text.Spannable
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.widget.TextView

class InputMovementMethod : ScrollingMovementMethod() {
    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val canScroll = widget.canScrollVertically(1) || widget.canScrollVertically(-1)
        widget.parent?.requestDisallowInterceptTouchEvent(
            canScroll && event.actionMasked != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_CANCEL
        )
        return super.onTouchEvent(widget, buffer, event)
    }
}
