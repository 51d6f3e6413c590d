package tv.athena.live.videoeffect.api.greenmatting

/**
 * A pending keying request: the points to key on (manual requests) and who gets the result.
 */
interface IKeyingRequest {
    val requestParams: IntArray?

    val resultListener: IKeyingResultListener
}
