/*
 * Carries the outcome of adding a video material, either the video or a reject reason with a
 * message; every field defaults to null.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.api.VideoMaterialRejectReason

data class VideoMaterialAddResult(
    val video: VideoMaterial? = null,
    val reason: VideoMaterialRejectReason? = null,
    val message: String? = null,
)
