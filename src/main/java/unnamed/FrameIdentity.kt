/*
 * Identity of one source frame: the input it came from, its frame id and timestamp in the given
 * time domain, and when it was received. Frames and their outputs compare inputs through it.
 */
package unnamed

import com.yy.yycampro.video.api.VideoTimeDomain

data class FrameIdentity(
    val token: VideoInputToken,
    val frameId: Long,
    val timestampNs: Long,
    val timeDomain: VideoTimeDomain,
    val receivedAtNs: Long,
) {
    /** The input the frame belongs to. */
    val input: VideoInputToken get() = token
    val source: VideoInputToken get() = token
    val frameIndex: Long get() = frameId
    val timestamp: Long get() = timestampNs
}
