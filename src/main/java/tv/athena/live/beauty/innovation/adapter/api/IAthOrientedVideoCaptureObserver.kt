package tv.athena.live.beauty.innovation.adapter.api

/**
 * A capture observer that can also take frames with their capture and output orientation.
 */
interface IAthOrientedVideoCaptureObserver : IAthVideoCaptureObserver {
    fun onCaptureVideoFrameWithOrientation(
        width: Int,
        height: Int,
        data: ByteArray?,
        isMirror: Boolean,
        timeMs: Long,
        captureOrientation: Int,
        outputOrientation: Int
    )
}
