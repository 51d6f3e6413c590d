/*
 * The touch layout's inner delegate for the focus panel: while the exposure bar is showing, a
 * vertical drag over the preview moves the bar, up for brighter and down for darker, the full
 * preview height spanning the whole range. isFocusActive is true only during such a drag. Taps and
 * moves while the bar is hidden are left to the other delegates and the focus gesture detector.
 */
package tv.athena.live.beauty.ui.focus

import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.widget.VerticalSeekBar

class FocusInnerTouchDelegate(private val fragment: LiveCameraFocusFragment) : ITouchEventDelegate {

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val seekBar = fragment.getCachedView<VerticalSeekBar>(R.id.sb_zoom_effect) ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                fragment.downX = event.x
                fragment.downY = event.y
                fragment.isFocusActive = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (seekBar.visibility != View.VISIBLE) return false
                val dy = fragment.downY - event.y
                // Until the drag has started, a short or mostly sideways move is not a drag of
                // the bar.
                if (!fragment.isFocusActive &&
                    (abs(dy) < fragment.scaledTouchSlop.value || abs(dy) < abs(event.x - fragment.downX))
                ) return false
                val height = fragment.view?.height ?: return false
                if (height <= 0) return false
                fragment.isFocusActive = true
                val steps = (dy / height * 100f).toInt()
                seekBar.progress = (seekBar.progress + steps).coerceIn(0, 100)
                fragment.downX = event.x
                fragment.downY -= steps * height / 100f
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.isFocusActive = false
        }
        return false
    }
}
