/*
 * Immutable snapshot of the video frame adapter: its state, epoch and resource generation, its
 * pushed, dropped and SDK-error counters, and its consumer boundary.
 */
package unnamed

import com.yy.yycampro.video.adapter.thunder.ThunderVideoFrameAdapterState

data class ThunderVideoFrameAdapterSnapshot(
    val state: ThunderVideoFrameAdapterState,
    val ownerId: String = "video-framework-camera",
    val epoch: Long,
    val pushedFrames: Long,
    val droppedFrames: Long,
    val sdkErrors: Long,
    val overrideAttached: Boolean,
    val consumerBoundary: VideoBoundarySnapshot,
    val resourceGeneration: Long,
)
