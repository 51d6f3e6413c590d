/*
 * Orders sizes by pixel area, computed as Long so that width times height cannot overflow Int.
 */
package unnamed

import android.util.Size
import java.util.Comparator
import kotlin.comparisons.compareValues

class AreaComparator<T> : Comparator<Size> {
    override fun compare(o1: Size, o2: Size): Int {
        return compareValues(o1.width.toLong() * o1.height, o2.width.toLong() * o2.height)
    }
}
