/*
 * Spins a loading icon while a task runs, and stops it.
 */
package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object LoadingViewHelper {
    fun start(view: View?) {
        view ?: return
        // Pivoting at 0.5 of the view's own width and height turns it about its centre, one full
        // turn per 1000 ms, repeating until stop clears the animation.
        view.startAnimation(RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000L
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        })
    }

    fun stop(view: View?) {
        // A null view is ignored, as in start.
        view?.clearAnimation()
    }
}
