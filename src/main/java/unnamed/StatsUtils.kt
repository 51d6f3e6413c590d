/*
 * Computes population standard deviation, dividing by n: [2, 4] gives mean 3, squared sum 2,
 * result 1.0; an empty list gives NaN.
 */
package unnamed

import kotlin.math.sqrt

object StatsUtils {
    fun standardDeviation(data: List<Int>): Double {
        val mean = data.average()
        var sum = 0.0
        for (a in data) {
            sum += ((a - mean) * (a - mean))
        }
        return sqrt(sum / data.size)
    }
}
