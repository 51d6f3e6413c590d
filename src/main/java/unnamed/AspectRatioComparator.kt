/*
 * Orders android.util.Size values by how close their height/width ratio is to targetAspectRatio,
 * so that sorting puts the best match first.
 */
package unnamed

import android.util.Size

import java.util.Comparator

import kotlin.comparisons.compareValues

class AspectRatioComparator<T>(val targetAspectRatio: Float) : Comparator<Any> {

    /**
     * 选择最好的size（高宽比最接近目标的高宽比）
     */
    override fun compare(p0: Any?, p1: Any?): Int {
        // Both arguments are cast to Size. With a target of 0.75, Size(1440, 1080) has distance 0
        // and sorts before Size(1920, 1080), which is 0.5625 and has distance 0.1875.
        val p0AspectRatio = (p0 as Size).height.toFloat() / p0.width
        val p1AspectRatio = (p1 as Size).height.toFloat() / p1.width
        val res = compareValues(
            Math.abs(p0AspectRatio - targetAspectRatio),
            Math.abs(p1AspectRatio - targetAspectRatio)
        )
        return res
    }
}
