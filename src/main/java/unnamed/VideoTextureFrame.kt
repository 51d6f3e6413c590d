/*
 * Immutable description of one video output frame held as a GPU texture, with its source identity,
 * size, ordering, timing and rotation.
 */
package unnamed

import com.yy.yycampro.video.api.VideoOutputKind

data class VideoTextureFrame(
    val sourceIdentity: FrameIdentity,
    val textureId: Int,
    val textureTarget: Int,
    val width: Int,
    val height: Int,
    val outputSequence: Long,
    val outputTimeNs: Long,
    val resourceGeneration: Long,
    val kind: VideoOutputKind,
    val processed: Boolean,
    val rotation: Int
)
