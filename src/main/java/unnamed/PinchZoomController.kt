/*
 * Holds pinch-zoom state: the current and target scale, the number of active pointers, the scale
 * limits and the zoom direction. A GestureDetector, built once in init, reports gestures to
 * PinchZoomGestureListener, which is given this controller.
 */
package unnamed

import android.content.Context
import android.view.GestureDetector
import android.view.ViewConfiguration
import kotlin.math.abs

internal class PinchZoomController(
    context: Context,
    val listener: ScaleListener
) {

    val isEnabled: Boolean = true

    val isZoomEnabled: Boolean = true

    var currentScale = 0f
    var targetScale = 0f
    var pointerCount = 0

    val isActive: Boolean get() = pointerCount != 0

    // Twice the system touch slop
    val scaledSlop: Int

    var isScaling = false
    var minScale = 0F
    var maxScale = 0F
    var scaleStep = 0F
    var isZoomingOut = false
    val gestureDetector: GestureDetector

    /**
     * While pointers are down, this returns about 1 minus half the relative gap between the
     * scales, or 1 plus that amount when the scale is moving against the zoom direction. For
     * example, with current 50, target 100, not zooming out and a slop of 16: offset = 0.5 × |1 −
     * 0.5| = 0.25, so the result is 0.75. With no pointers, the result is 50/100 = 0.5.
     */
    val zoomFraction: Float get() = when {
        isActive -> {
            val reversedScaling =
                (currentScale < targetScale) && isZoomingOut ||
                        (currentScale > targetScale) && !isZoomingOut
            val offset = 0.5F * abs(1F - currentScale / targetScale)

            when {
                // Any target scale at or below the slop gives a fraction of 1.
                targetScale <= scaledSlop -> 1F
                reversedScaling -> 1F + offset
                else -> 1F - offset
            }
        }
        targetScale > 0 -> currentScale / targetScale
        else -> 1F
    }

    sealed class ScaleState {
        object Started: ScaleState()
        object Ended: ScaleState()
        class Scaling(val scale: Float): ScaleState()
    }

    interface Listener

    init {
        val configuration = ViewConfiguration.get(context)
        // The touch slop is doubled, so small jitter does not count as a scale change.
        scaledSlop = configuration.getScaledTouchSlop() * 2
        gestureDetector = GestureDetector(context, PinchZoomGestureListener(this))
    }
}
