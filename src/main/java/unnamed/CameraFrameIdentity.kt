/*
 * Records one camera frame's index, timestamp and generation, and whether it was accepted, with a
 * match and a reason. withRejection returns a copy marked as rejected with the new match and
 * reason, keeping the index, timestamp and generation.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatch
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatchReason

internal data class CameraSourceFrameIdentity(
    val accepted: Boolean,
    val frameIndex: Long,
    val timestampNs: Long,
    val generation: Long,
    val match: CameraSourceFrameMatch,
    val reason: CameraSourceFrameMatchReason
) {
    fun withRejection(
        match: CameraSourceFrameMatch,
        reason: CameraSourceFrameMatchReason
    ): CameraSourceFrameIdentity =
        copy(accepted = false, match = match, reason = reason)
}
