/*
 * Sorts overlay states by z-order, lowest first, preferring the owner's per-source override in
 * extras.
 */
package unnamed

class LayerOrderComparator<T>(val owner: VideoOverlayManager) : Comparator<VideoOverlayState> {
    override fun compare(p0: VideoOverlayState, p1: VideoOverlayState): Int {
        // A non-Int extra makes the cast throw.
        val zOrder1 = owner.extras[p0.sourceId] as Int? ?: p0.zOrder
        val zOrder2 = owner.extras[p1.sourceId] as Int? ?: p1.zOrder
        return compareValues(zOrder1, zOrder2)
    }
}
