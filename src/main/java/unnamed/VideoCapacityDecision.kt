/*
 * Result of a capacity check; the defaults mean allowed, with no reason.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason

data class VideoCapacityDecision(
    val allowed: Boolean = true,
    val reason: VideoCapacityRejectReason? = null,
)
