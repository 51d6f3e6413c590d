/*
 * Tells whether a preview target may be drawn now (its window has taken the frame before).
 */
package unnamed

fun interface AvailabilityState {
    operator fun invoke(): Boolean
}
