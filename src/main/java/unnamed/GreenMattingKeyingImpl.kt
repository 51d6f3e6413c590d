/*
 * Bridges the green-matting keying API to a VideoEffectProducer. Each request wraps the caller's
 * possibly-null listener and hands a KeyingRequest to the producer. Auto requests carry no
 * position array and go through setCaptureListener. Manual requests carry posParams, use a
 * KeyingResultForwarder and go through setCaptureSink.
 */
package unnamed

import tv.athena.live.videoeffect.api.greenmatting.IGreenMattingKeyingApi
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

class GreenMattingKeyingImpl(
    val greenMattingKeyingService: VideoEffectProducer
) : IGreenMattingKeyingApi {

    override fun startAutoKeyingRequest(callback: IKeyingResultListener?) {
        val listener = LoggingKeyingResultListener(callback)

        val request = KeyingRequest(null, listener)
        greenMattingKeyingService.setCaptureListener(request)
    }

    override fun startManualKeyingRequest(posParams: IntArray, callback: IKeyingResultListener?) {
        // Logs the position array contents, not its identity.
        Logs.i(
            "GreenMattingKeyingApiImpl",
            "startManualKeyingRequest callback ${callback} posParams:\$${posParams.contentToString()}"
        )
        val request = KeyingRequest(
            posParams,
            KeyingResultForwarder(posParams, callback)
        )
        greenMattingKeyingService.setCaptureSink(request)
    }

    object GreenMattingKeyingHolder {}

}
