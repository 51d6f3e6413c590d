/*
 * Helpers for scaling workspace content: the script that zooms a widget's web page to its scale
 * (a chat page is also kept scrolled to its newest line), and the distance and angle between the
 * first two touch pointers for pinch and rotate gestures.
 */
package unnamed

import android.view.MotionEvent
import kotlin.math.atan2
import kotlin.math.hypot

object ZoomScripts {
    @JvmStatic
    fun buildZoomScript(scale: Float, chat: Boolean): String =
        "(function(){document.body.style.zoom='$scale';" +
            (if (chat) "window.scrollTo(0,document.body.scrollHeight);" else "") + "})();"

    @JvmStatic
    fun getPinchDistance(event: MotionEvent): Float =
        if (event.pointerCount < 2) 0f else hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))

    /** Degrees of the line from the first to the second pointer. */
    @JvmStatic
    fun getRotationAngle(event: MotionEvent): Float =
        if (event.pointerCount < 2) 0f
        else Math.toDegrees(atan2((event.getY(1) - event.getY(0)).toDouble(), (event.getX(1) - event.getX(0)).toDouble())).toFloat()
}
