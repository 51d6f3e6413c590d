/*
 * Counts encoded camera frames and their total bytes on the owning probe's shared counters, and
 * logs a sample of the frames.
 */
package unnamed

import com.pelmezo.livesdk.video.ICameraEncodedFrameObserver
import tv.athena.klog.api.KLog

class CameraEncodedFrameProbe(
    private val owner: EncodedFrameProbe
) : ICameraEncodedFrameObserver() {
    override fun onCameraEncodedFrame(bs: ByteArray?, i: Int) {
        val count = owner.frameCount.incrementAndGet()
        // A negative size is counted as zero, so the byte total never goes down.
        owner.byteCount.addAndGet(i.coerceAtLeast(0).toLong())
        // Logs the first five frames, then every 30th.
        if (count <= 5L || count % 30L == 0L) {
            KLog.i("YYCamera-EncodedProbe", "camera encoded count=$count bytes=$i")
        }
    }
}
