/*
 * The camera side the video effect engine works on. The effect service hands it the engine twice
 * (null to take it back): first as the GL source, which the host's capture texture callbacks reach
 * through ThunderRenderAdapter, then as the frame producer, which the host's captured frames reach
 * through OrientedCaptureObserver. The engine asks it for the device rotation and the lens.
 */
package unnamed

import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.videoeffect.api.IVideoRenderProducer

class RenderProducerHolder : AbstractCodec() {
    @Volatile
    private var source: VideoEffectProducer? = null

    /** The engine the captured frames go to; null while none is registered. */
    @Volatile
    var producer: IVideoRenderProducer? = null

    private val thunderApi: IAthThunderEngineApi?
        get() = AxisCenter.serviceLookup.getService(IAthThunderEngineApi::class.java)

    fun obtainSource(): VideoEffectProducer? = source

    override fun start(producer: VideoEffectProducer?) {
        source = producer
        BeautyLog.logInfo(TAG, "registerVideoCaptureTextureObserver: $producer")
        thunderApi?.registerVideoCaptureTextureObserver(producer?.let { ThunderRenderAdapter(this) })
    }

    override fun stop(producer: VideoEffectProducer?) {
        this.producer = producer as? IVideoRenderProducer
        BeautyLog.logInfo(TAG, "registerVideoCaptureFrameObserver: $producer")
        thunderApi?.registerVideoCaptureFrameObserver(producer?.let { OrientedCaptureObserver(this) })
    }

    /** Nothing is encoded here, so there is no input and nothing to finish. */
    override fun getInputSize(): Int = 0

    override fun isFinished(): Boolean = source == null

    fun getDeviceRotation(): Int = thunderApi?.getVideoCaptureOrientation() ?: 0

    fun isFrontCamera(): Boolean = thunderApi?.isFrontCamera() ?: true

    private companion object {
        const val TAG = "DefaultThunderEngineAdapter"
    }
}
