/*
 * Describes a source of video frames keyed by an input token. getFrame is the one method that
 * implementors must write; the others have defaults. The default createSegment builds a
 * FrameIdentity, the release hook does nothing, and shouldUseFrame accepts every frame.
 */
package unnamed

import com.yy.yycampro.video.api.VideoTimeDomain

interface VideoFrameProvider {
    fun createSegment(
        videoFrameToken: VideoInputToken,
        frameTimeUs: Long,
        frameIndex: Long,
        timeDomain: VideoTimeDomain
    ): FrameIdentity {
        // receivedAtNs is stamped with MonotonicClock.now() at creation time, while frameTimeUs
        // is stored separately as timestampNs.
        return FrameIdentity(
            token = videoFrameToken,
            receivedAtNs = MonotonicClock.now(),
            timestampNs = frameTimeUs,
            timeDomain = timeDomain,
            frameId = frameIndex
        )
    }

    fun getFrame(
        videoFrameToken: VideoInputToken,
        frameTimeUs: Long
    ): FrameResult

    fun onFrameReleased(
        videoFrameToken: VideoInputToken,
        extra: ExtraInfo?
    ) = Unit

    /**
     * Returns true by default, whether or not the frame is ready.
     */
    fun shouldUseFrame(videoFrameToken: VideoInputToken, isFrameReady: Boolean): Boolean = true
}
