/*
 * Counters of the Thunder video frame adapter at one moment: its state, the attached session's
 * epoch (0 when detached), frames pushed, dropped and retried, whether an attach is pending, the
 * boundary metrics and the lowest timestamp seen.
 */
package unnamed

import com.yy.yycampro.video.adapter.thunder.ThunderVideoFrameAdapterState

data class FrameAdapterSnapshot(
    val state: ThunderVideoFrameAdapterState,
    val epoch: Long,
    val pushedCount: Long,
    val droppedCount: Long,
    val retriedCount: Long,
    val attachPending: Boolean,
    val boundaries: VideoBoundarySnapshot,
    val minTimestamp: Long,
)
