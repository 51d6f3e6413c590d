/*
 * Maps a value in [min, max] to seek bar progress at stepCount steps per unit, and back the range
 * to the bar's max. For example 0..10 at 10 steps gives max 100, and 5.0 gives progress 50.
 */
package unnamed

import kotlin.math.ceil
import kotlin.math.roundToInt

object ProgressMapper {
    fun maxProgressFor(min: Float, max: Float, stepCount: Int): Int =
        if (max <= min || stepCount <= 0) 0 else ceil((max - min) * stepCount).toInt()

    fun progressFor(maxProgress: Int, value: Float, min: Float, stepCount: Int, max: Float): Int {
        if (maxProgress <= 0) return 0
        // The top of the range is always the last step, even when the steps do not divide it.
        if (value >= max) return maxProgress
        return ((value - min) * stepCount).roundToInt().coerceIn(0, maxProgress)
    }
}
