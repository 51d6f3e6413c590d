/*
 * Orders DisplaySetItemData values by their sort field, smallest first, for use in list sorting.
 */
package unnamed

import com.yy.yycampro.home.main.ui.displayset.DisplaySetItemData

class DisplaySetSortComparator<T> : Comparator<DisplaySetItemData> {
    override fun compare(o: DisplaySetItemData, o1: DisplaySetItemData): Int {
        return compareValues(o.sort, o1.sort)
    }
}
