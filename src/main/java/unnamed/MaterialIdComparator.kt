/*
 * Orders material items by ascending id; a null item throws instead of sorting first.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialDataItem

class MaterialIdComparator : Comparator<MaterialDataItem?> {
    override fun compare(m1: MaterialDataItem?, m2: MaterialDataItem?): Int {
        return compareValues(m1!!.id, m2!!.id)
    }
}
