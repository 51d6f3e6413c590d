/*
 * Mutable per-category time values for toasts, each defaulting to 0.
 */
package unnamed

data class ToastTime(
    var dirtyTime: Long = 0,
    var portraitDeviateTime: Long = 0,
    var shakeTime: Long = 0,
    var faceNotDetectedTime: Long = 0,
    var resetTime: Long = 0
)
