/*
 * Where one camera frame stands on the session's frame timeline: its frame index, sensor timestamp
 * and reader generation, and how its timestamp matched (with the reason for a rejection). A
 * rejected frame is not accepted.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatch
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatchReason

data class CameraFrameIdentity(
    val frameIndex: Long,
    val timestampNs: Long,
    val generation: Long,
    val match: CameraSourceFrameMatch,
    val reason: CameraSourceFrameMatchReason,
) {
    val accepted: Boolean get() = match != CameraSourceFrameMatch.REJECTED
}
