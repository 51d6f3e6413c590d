/*
 * How the async frame snapshots are taken: the longest side of a snapshot, the time between two
 * snapshots, and how many frames may wait for one.
 */
package unnamed

data class AsyncSnapshotOptions(
    val maxSide: Int = 360,
    val cadenceMs: Long = 1000L,
    val maxQueuedFrames: Long = 1L,
)
