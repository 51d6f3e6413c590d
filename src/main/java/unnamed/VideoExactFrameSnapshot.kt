/*
 * Immutable counters for exact-frame requests and their outcomes, plus the pending count, pending
 * polls, and the active and last terminal frame identities.
 */
package unnamed

import com.yy.yycampro.video.api.VideoExactFrameOutcome

data class VideoExactFrameSnapshot(
    val requested: Long,
    val matched: Long,
    val replaced: Long,
    val unavailable: Long,
    val invalid: Long,
    val cancelled: Long,
    val pending: Int,
    val pendingPolls: Long,
    val activeIdentity: FrameIdentity?,
    val lastTerminalIdentity: FrameIdentity?,
    val lastOutcome: VideoExactFrameOutcome?,
)
