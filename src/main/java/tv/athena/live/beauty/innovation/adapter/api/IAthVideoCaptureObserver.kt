package tv.athena.live.beauty.innovation.adapter.api

/**
 * Receives the raw frames the camera captures.
 */
interface IAthVideoCaptureObserver {
    fun onCaptureVideoFrame(
        width: Int,
        height: Int,
        data: ByteArray?,
        isMirror: Boolean,
        timeMs: Long,
        isKeyFrame: Boolean
    )
}
