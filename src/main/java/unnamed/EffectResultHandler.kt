/*
 * Callback of an effect render request: the renderer asks it for the effect's filter list and mix
 * defaults while the effect is set up, and hands the effect's info to onResult.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

abstract class EffectResultHandler {
    open fun getFilterList(info: EffectInfo): List<*> = emptyList<Any>()

    open fun getMixedDefault(info: EffectInfo, config: EffectInfo.MixedConfig): Float? = null

    abstract fun onResult(result: Any?)
}
