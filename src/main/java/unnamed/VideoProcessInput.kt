/*
 * Bundles one frame for processing: texture id, target and size, output size, rotation, transform,
 * texture coordinates, timestamp in nanoseconds, and optional NV21 frame and preprocess result. As
 * a data class, it compares the transform array by reference.
 */
package unnamed

import java.nio.FloatBuffer

data class VideoProcessInput(
    val identity: FrameIdentity,
    val textureId: Int,
    val textureTarget: Int,
    val textureWidth: Int,
    val textureHeight: Int,
    val width: Int,
    val height: Int,
    val rotationDegrees: Int,
    val transform: FloatArray,
    val textureCoordinates: FloatBuffer,
    val presentationTimeNs: Long,
    val exactNv21: VideoFrame?,
    val outputGeometry: VideoProcessOutputGeometry,
    val exactNv21PreprocessResult: Any?,
)
