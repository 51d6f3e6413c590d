package tv.athena.live.beauty.ui.api

import android.view.MotionEvent

/**
 * Gets first look at the preview's touch events; true means the event was handled.
 */
interface ITouchEventDelegate {
    fun onTouchEvent(event: MotionEvent): Boolean
}
