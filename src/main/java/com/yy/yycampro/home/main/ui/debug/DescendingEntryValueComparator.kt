package com.yy.yycampro.home.main.ui.debug

/**
 * Comparator that sorts entries by value in descending order.
 */
class DescendingEntryValueComparator :
    Comparator<Map.Entry<String, Int>> {
    override fun compare(a: Map.Entry<String, Int>, b: Map.Entry<String, Int>): Int {
        // Arguments are swapped so higher values sort first, e.g. 5 before 3.
        return b.value.compareTo(a.value)
    }
}
