package tv.athena.live.videoeffect.api

/**
 * The log the host hands to the video effect service; the module's messages go to it.
 */
interface IEffectLog {
    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun w(tag: String, msg: String)

    fun e(tag: String, msg: String)
}
