/*
 * Sorts MaterialDataItem objects by id in descending order, because the arguments reach
 * compareValues swapped.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem
import kotlin.comparisons.compareValues

class MaterialDataItemIdComparator : Comparator<MaterialDataItem> {
    override fun compare(p0: MaterialDataItem, p1: MaterialDataItem): Int {
        // For example, ids 3 and 5 give a positive result, so 5 sorts first.
        return compareValues(p1.id, p0.id)
    }
}
