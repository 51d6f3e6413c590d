/*
 * Size comparator that defers to a delegate and breaks ties by ascending height.
 */
package unnamed

import android.util.Size

/**
 * 分辨率比较器
 *
 * - 先按 delegate 比较；
 * - 结果相同时，高度小的优先。
 */
class ResolutionComparator<T>(private val delegate: Comparator<Size>) : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int {
        val scoreCompare = delegate.compare(lhs, rhs)
        return if (scoreCompare == 0) {
            // If the delegate ties 1920x1080 with 1440x1440, the result is negative, so 1080 sorts
            // first.
            lhs.height.compareTo(rhs.height)
        } else {
            scoreCompare
        }
    }
}
