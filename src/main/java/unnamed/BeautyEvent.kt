/*
 * One camera YUV frame handed to a YuvFrameObserver: its size and ImageFormat, the planes (empty
 * when only packed data is sent), the timestamp in milliseconds and nanoseconds, the frame
 * sequence number, the camera facing, whether the frame goes on to be mirrored/rendered and
 * recorded, and the packed NV21 bytes when available.
 */
package unnamed

data class BeautyEvent(
    val width: Int,
    val height: Int,
    val format: Int,
    val planes: List<CameraYuvPlane>,
    val ptsMs: Long,
    val ptsNs: Long,
    val sequenceNumber: Long,
    val frontCamera: Boolean,
    val mirrorOutputNeeded: Boolean,
    val recordOutputNeeded: Boolean,
    val yuvData: ByteArray? = null,
)
