/*
 * Immutable snapshot of two flags and five counters, all false or zero by default.
 */
package unnamed

data class CameraAsyncFrameSnapshotDebugInfo(
    val enabled: Boolean = false,
    val pending: Boolean = false,
    val captured: Long = 0,
    val delivered: Long = 0,
    val dropped: Long = 0,
    val failed: Long = 0,
    val slow: Long = 0
)
