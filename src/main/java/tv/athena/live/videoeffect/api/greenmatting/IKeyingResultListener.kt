package tv.athena.live.videoeffect.api.greenmatting

/**
 * Receives a green-screen keying request's start and its result: the error code, frame size and
 * rate, match ratio and the picked points.
 */
interface IKeyingResultListener {
    fun onStartRequest()

    fun onResult(errCode: Int, width: Int, height: Int, fps: Int, matchingRatio: Float, pointRaw: IntArray?)
}
