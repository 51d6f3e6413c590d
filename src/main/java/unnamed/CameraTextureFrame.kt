/*
 * One camera texture frame with its size, rotation, timestamps, transform and source details. The
 * later fields have defaults. As a data class, its equality compares transform by reference.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFrameOutputKind

data class CameraTextureFrame(
    val textureId: Int,
    val textureTarget: Int,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val timestampMs: Long,
    val timestampNs: Long,
    val transform: FloatArray,
    val frameIndex: Long,
    val processed: Boolean,
    val pipelineGeneration: Long = 0L,
    val outputTimeNs: Long = 0L,
    val outputSequence: Long = 0L,
    val sourceId: String = "",
    val sourceEpoch: Long = 0L,
    val outputKind: CameraFrameOutputKind = CameraFrameOutputKind.SOURCE,
    val sourceIdentity: FrameIdentity? = null
)
