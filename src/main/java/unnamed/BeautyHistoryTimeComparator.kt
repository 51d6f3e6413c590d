/*
 * Orders BeautyHistoryItem values newest first by comparing b's time with a's; elements of any
 * other type throw ClassCastException.
 */
package unnamed

import kotlin.comparisons.compareValues
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem

public class BeautyHistoryTimeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((b as BeautyHistoryItem).time, (a as BeautyHistoryItem).time)
}
