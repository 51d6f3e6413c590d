/*
 * Immutable snapshot of a video session, holding its state, active and requested source, operation
 * and epoch counters, and error and failure details. The defaults describe an idle session with
 * nothing pending.
 */
package unnamed

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionState

data class VideoSessionSnapshot(
    val state: VideoSessionState = VideoSessionState.IDLE,
    val activeSource: VideoSource? = null,
    val requestedSource: VideoSource? = null,
    val operationId: Long = 0L,
    val sourceEpoch: Long = 0L,
    val lastError: String? = null,
    val cleanupPending: Boolean = false,
    val lastFailureReason: VideoFailureReason? = null,
    val failedSource: VideoSource? = null,
    val firstOutputTimeNs: Long? = null
)

typealias VideoSessionInfo = VideoSessionSnapshot
