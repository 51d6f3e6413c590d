/*
 * Sorts anchor points by time and then by value. It records whether value strictly decreases while
 * time strictly increases.
 */
package unnamed

/**
 * 单调性校验
 * @property sortedPoints List<WbAnchor>
 */
class MonotonicSeries(unsortedPoints: ArrayList<WbAnchor>) {
    val sortedPoints: List<WbAnchor> = unsortedPoints.sortedWith(
        compareBy<WbAnchor> { it.time }.thenBy { it.value }
    )

    /**
     * Computed once at construction; it must stay declared after sortedPoints, which it reads.
     */
    val monotonic = isMonotonic()

    /**
     * check monotonic
     */
    private fun isMonotonic(): Boolean {
        // Fewer than two points count as not monotonic.
        if (sortedPoints.size < 2) return false
        // Equal times fail the check, so two points at the same time are never accepted.
        return sortedPoints.zipWithNext().all { (a,b) ->
            // Check for monotonicity: time increases and value decreases.
            a.time < b.time && a.value > b.value
        }
    }

}
