/*
 * Turns an effect result into a coroutine resume. onResult hands the EffectInfo to the stored
 * continuation, while getFilterList always gives an empty list and getMixedDefault always gives null.
 */
package unnamed

import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.EffectInfo

class ResumingEffectResultHandler(
    private val callback: ContinuationCallback<Any?>
) : EffectResultHandler(){

    override fun getFilterList(info: EffectInfo): List<*> {
        return emptyList<Any>()
    }

    override fun getMixedDefault(info: EffectInfo, config: EffectInfo.MixedConfig): Float? = null
    override fun onResult(result: Any?) {
        // A null or non-EffectInfo result throws at this cast, before anything is logged or
        // resumed.
        result as EffectInfo
        BeautyLog.logDebug("EffectRenderUtil", "[onResult] info=${result}")
        // The safe call skips resuming when continuation is null.
        callback.continuation?.resumeWith(Result.success(result))
    }
}
