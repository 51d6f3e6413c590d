/*
 * Process-wide cache of the parameter values renders have set, per effect id, so a render that
 * saves and restores its instance state (or recreates its effect) can replay them. Float
 * parameters (EffectInfo.ParamInfo) and typed parameters (EffectInfo.ColorParamInfo) are kept in
 * separate maps, each keyed by effect id and then by "filterIndex_name", so the latest value of a
 * parameter replaces the earlier one. The maps are concurrent because renders update them from the
 * render thread while others read.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.videoeffect.api.EffectInfo

object EffectParamCache {
    @JvmField
    val floatParams = ConcurrentHashMap<String, ConcurrentHashMap<String, EffectInfo.ParamInfo>>()

    @JvmField
    val objectParams = ConcurrentHashMap<String, ConcurrentHashMap<String, EffectInfo.ColorParamInfo>>()

    @JvmStatic
    fun putFloatParam(effectId: String, param: EffectInfo.ParamInfo) {
        floatParams.getOrPut(effectId) { ConcurrentHashMap() }["${param.filterIndex}_${param.name}"] = param
    }

    @JvmStatic
    fun putObjectParam(effectId: String, param: EffectInfo.ColorParamInfo) {
        objectParams.getOrPut(effectId) { ConcurrentHashMap() }["${param.filterIndex}_${param.name}"] = param
    }
}
