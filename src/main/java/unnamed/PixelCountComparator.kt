/*
 * Wraps a comparator. On ties, it ranks Size values by how close their pixel count is to the
 * target, nearest first.
 */
package unnamed

import android.util.Size
import kotlin.comparisons.compareValues
import kotlin.math.abs

/** 1280x720 */
private const val TARGET_PIXEL_COUNT = 921600

internal class PixelCountComparator<T>(private val delegate: Comparator<T>) : Comparator<T> {
    override fun compare(left: T, right: T): Int {
        val delegateResult = delegate.compare(left, right)
        if (delegateResult != 0) return delegateResult
        // These casts run only on ties; a tie between non-Size values throws ClassCastException.
        val leftSize = left as Size
        val rightSize = right as Size
        // For example, 1920x1080 is 2073600 pixels, 1152000 away from the target, while 960x540 is
        // only 403200 away, so 960x540 sorts first.
        return compareValues(
            abs(leftSize.width * leftSize.height - TARGET_PIXEL_COUNT),
            abs(rightSize.width * rightSize.height - TARGET_PIXEL_COUNT)
        )
    }
}
