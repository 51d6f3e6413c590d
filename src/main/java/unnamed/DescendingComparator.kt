/*
 * Orders cache file entries newest first.
 */
package unnamed

import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import kotlin.comparisons.compareValues

/**
 * 按 lastModified 降序排列。
 */
internal class DescendingComparator<T> : Comparator<OfficialMaterialCache.CacheFileInfo> {
    override fun compare(o1: OfficialMaterialCache.CacheFileInfo, o2: OfficialMaterialCache.CacheFileInfo): Int {
        // The arguments are swapped, so timestamps 200 and 100 give a negative result and the 200
        // entry sorts first.
        val score1 = o2.lastModified
        val score2 = o1.lastModified
        return compareValues(score1, score2)
    }
}
