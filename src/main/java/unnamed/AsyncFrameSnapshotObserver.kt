/*
 * Receives the async frame snapshots, on the snapshot thread.
 */
package unnamed

fun interface AsyncFrameSnapshotObserver {
    fun onSnapshot(snapshot: CameraFrameSnapshot)
}
