/*
 * Observes encoded video frames and updates shared counters on stats. frameCount rises by one
 * for every frame, and byteCount adds the frame size, with negative sizes counted as zero.
 * keyFrameCount rises only when frameType is 4. After the counters are updated, a summary line is
 * logged for some frames only.
 */
package unnamed

import com.pelmezo.livesdk.video.IVideoEncodedFrameObserver
import tv.athena.klog.api.KLog

class VideoEncodedFrameProbe(
    val stats: EncodedFrameProbe
) : IVideoEncodedFrameObserver() {
    override fun onVideoEncodedFrame(
        data: ByteArray?,
        size: Int,
        extraData: ByteArray?,
        pts: Long,
        dts: Long,
        frameType: Int,
        encodeType: Int,
        hardware: Boolean,
        sideData: ByteArray?,
        sideDataSize: Int
    ) {
        val count = stats.frameCount.incrementAndGet()
        stats.byteCount.addAndGet(size.coerceAtLeast(0).toLong())
        if (frameType == 4) {
            stats.keyFrameCount.incrementAndGet()
        }
        // Counting happens on every frame and only the logging is thinned. Frames 1 to 5 are
        // logged, then 30, 60, 90 and so on, while frames such as 6 or 31 are skipped.
        if (count > 5 && count % 30 != 0L) return

        KLog.i(
            "SampleCam-EncodedProbe",
            buildString {
                append("video encoded count=").append(count)
                append(" bytes=").append(size)
                append(" pts=").append(pts)
                append(" dts=").append(dts)
                append(" frameType=").append(frameType)
                append(" encodeType=").append(encodeType)
                append(" hardware=").append(hardware)
            }
        )
    }
}
