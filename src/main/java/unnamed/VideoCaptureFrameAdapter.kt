/*
 * Forwards each beauty frame to a capture observer, unpacking width, height, data, mirroring,
 * timestamp and camera facing in that order.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver

class VideoCaptureFrameAdapter(private val observer: IAthVideoCaptureObserver) : YuvFrameObserver {

    override fun onYuvFrame(event: BeautyEvent) {
        observer.onCaptureVideoFrame(
            event.width,
            event.height,
            event.yuvData,
            event.mirrorOutputNeeded,
            event.ptsMs,
            event.frontCamera
        )
    }
}
