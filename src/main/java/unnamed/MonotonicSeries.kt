/*
 * Sorts white-balance anchors by kelvin and then by red ratio. It records whether the red ratio
 * strictly decreases while kelvin strictly increases (warmer light is redder).
 */
package unnamed

/**
 * 单调性校验
 * @property sortedPoints List<WbAnchor>
 */
class MonotonicSeries(unsortedPoints: List<WbAnchor>) {
    val sortedPoints: List<WbAnchor> = unsortedPoints.sortedWith(
        compareBy<WbAnchor> { it.kelvin }.thenBy { it.redRatio }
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
        // Equal kelvins fail the check, so two anchors at the same kelvin are never accepted.
        return sortedPoints.zipWithNext().all { (a,b) ->
            // Check for monotonicity: kelvin increases and red ratio decreases.
            a.kelvin < b.kelvin && a.redRatio > b.redRatio
        }
    }

}
