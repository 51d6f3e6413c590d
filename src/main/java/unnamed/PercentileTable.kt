/*
 * Finds the 95th weighted percentile: the value whose running weight total first reaches 95% of
 * all weight, rounded up. It returns null when the total weight is 0.
 */
package unnamed

import java.util.Collections

// 百分位表
// values和weights的长度要一致
class PercentileTable(values: LongArray, weights: LongArray) {
    val values: List<Long> = Collections.unmodifiableList(values.toList())
    val weights: List<Long> = Collections.unmodifiableList(weights.toList())
    val totalWeight: Long = weights.sum()

    fun percentile(): Long? {
        if (totalWeight == 0L) {
            return null
        }

        // 第95百分位对应的累计权重, 向上取整并避免溢出
        val percentile = 95
        // Splitting by 100 keeps the products small. A totalWeight of 250 gives (50*95+99)/100 +
        // 2*95 = 48 + 190 = 238, the ceiling of 237.5.
        val ceilCdf = (totalWeight % 100 * percentile + 99) / 100 + totalWeight / 100 * percentile
        var sumWeight: Long = 0
        weights.forEachIndexed { index, weight ->
            sumWeight += weight
            if (sumWeight >= ceilCdf) {
                return values[index]
            }
        }
        return null
    }
}
