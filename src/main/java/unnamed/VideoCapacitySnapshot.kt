/*
 * Holds a count, high-fps flag, total cost and a health flag defaulting true.
 */
package unnamed

data class VideoCapacitySnapshot(
    val currentCount: Int,
    val hasHighFpsSource: Boolean,
    val totalCost: Int,
    val streamPerformanceHealthy: Boolean = true,
)
