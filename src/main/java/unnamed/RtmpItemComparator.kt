/*
 * Comparator used to order RtmpItemData entries by their lastUseTime.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData

// 按最近使用时间倒序
class RtmpItemComparator<T> : Comparator<RtmpItemData> {
    override fun compare(first: RtmpItemData, second: RtmpItemData): Int {
        // The swapped arguments reverse the order, so 200 sorts before 100.
        return compareValues(second.lastUseTime, first.lastUseTime)
    }

}
