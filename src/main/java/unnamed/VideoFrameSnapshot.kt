/*
 * Holds one frame's size, optional RGBA pixel bytes and identity.
 */
package unnamed

data class VideoFrameSnapshot(
    val width: Int,
    val height: Int,
    val rgba8888: ByteArray?,
    val identity: FrameIdentity
)
