package unnamed

/**
 * RGBA 帧快照。
 */
data class CameraFrameSnapshot(
    val width: Int,
    val height: Int,
    val rgba8888: ByteArray,
    val frameIndex: Long,
    val timestampMs: Long,
    val timestampNs: Long
)
