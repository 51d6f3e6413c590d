package tv.athena.live.videoeffect.api.greenmatting

/**
 * Picks the backdrop colour for green-screen matting, automatically or at given points.
 */
interface IGreenMattingKeyingApi {
    fun startAutoKeyingRequest(callback: IKeyingResultListener?)

    fun startManualKeyingRequest(posParams: IntArray, callback: IKeyingResultListener?)
}
