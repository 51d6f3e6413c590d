package tv.athena.live.videoeffect.api.render

/**
 * What every effect render offers: it can be released when no longer used.
 */
interface IRenderApi {
    fun release()
}
