/*
 * Orders sizes by the area comparator first, and on a tie casts both arguments to Size and
 * compares their widths.
 */
package unnamed

import android.util.Size
import java.util.Comparator

class SizeComparator<T>(val primaryComparator: AreaComparator<*>) : Comparator<Any?> {

    override fun compare(a: Any?, b: Any?): Int {
        val byArea = primaryComparator.compare(a as Size, b as Size)
        if (byArea != 0) return byArea
        return compareValues((a as Size).width, (b as Size).width)
    }

}
