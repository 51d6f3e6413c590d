/*
 * Scroll animation state for the swipe content view: startScroll records where a scroll starts,
 * how far and how long; the view advances currX/currY itself from the interpolated time.
 */
package unnamed

import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator

class SwipeScroller {
    var interpolator: Interpolator = DecelerateInterpolator()
    var isFinished = true
    var startX = 0
    var startY = 0
    var finalX = 0
    var finalY = 0
    var currX = 0
    var currY = 0
    var deltaX = 0f
    var deltaY = 0f
    var startTime = 0L
    var duration = 0
    var durationReciprocal = 0f

    fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        isFinished = false
        this.duration = duration
        startTime = AnimationUtils.currentAnimationTimeMillis()
        this.startX = startX
        this.startY = startY
        finalX = startX + dx
        finalY = startY + dy
        deltaX = dx.toFloat()
        deltaY = dy.toFloat()
        durationReciprocal = 1f / duration.coerceAtLeast(1)
    }
}
