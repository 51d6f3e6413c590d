/*
 * Bridges effect rendering to a suspended coroutine: onResult resumes the continuation held in
 * continuationHolder with the EffectInfo, and getMixedDefault supplies no default mix value.
 */
package unnamed

import kotlin.coroutines.resume
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * 特效渲染回调：取参数列表时先通知 [filter]，不预设参数；结果通过 continuation 回传
 */
class EffectRenderCallback(
    private val filter: ((Any?) -> Unit)?,
    private val continuationHolder: ContinuationCallback<Any?>
) : EffectResultHandler() {

    override fun getMixedDefault(info: EffectInfo, config: EffectInfo.MixedConfig): Float? {
        return null
    }

    override fun getFilterList(info: EffectInfo): List<*> {
        filter?.invoke(info)
        return emptyList<Any>()
    }

    override fun onResult(result: Any?) {
        // A null result passes the cast; any non-EffectInfo object throws ClassCastException.
        val info = result as EffectInfo?
        BeautyLog.logDebug("EffectRenderUtil", "[onResult] info=$info")
        // With no continuation set, the result is logged and dropped.
        continuationHolder.continuation?.resume(info)
    }
}
