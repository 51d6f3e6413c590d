package tv.athena.live.videoeffect.api

/**
 * Takes camera frames together with their capture and output rotation.
 */
interface IOrientedVideoCaptureProducer {
    fun onCaptureVideoFrameWithOrientation(
        width: Int,
        height: Int,
        nv21Data: ByteArray?,
        dataLen: Boolean,
        timestamp: Long,
        rotation: Int,
        resultRotation: Int
    )
}
