package tv.athena.live.videoeffect.api

/**
 * Takes the camera's NV21 frames for detection.
 */
interface IVideoRenderProducer {
    fun onCaptureVideoFrame(width: Int, height: Int, nv21Data: ByteArray?, dataLen: Boolean, timestamp: Long, mirror: Boolean)
}
