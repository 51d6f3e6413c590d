/*
 * Orders LongRanges by first element ascending; ranges with equal first compare as 0 whatever
 * their last element.
 */
package unnamed

import kotlin.comparisons.compareValues
import kotlin.ranges.LongRange

/**
 * Compares two ranges by their first element values in ascending order.
 */
class LongRangeFirstComparator<T> : Comparator<LongRange> {
    override fun compare(a: LongRange, b: LongRange): Int {
        return compareValues(a.first, b.first)
    }
}
