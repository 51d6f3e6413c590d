/*
 * Pushes one boolean filter parameter into an effect engine, mirrors it into the target's cached
 * EffectInfo, and then reports the outcome to the optional callback. target is a RenderEffectImpl
 * whose engine gets setBoolParam; the cached filter list is searched for the first filter whose
 * filterIndex equals layerIndex. In that filter they replace the
 * value of the first parameter named paramName. The callback gets true when EffectInfo was present
 * and false when the call was skipped.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo

class EffectParamSetter(
    private val target: Any,
    private val layerIndex: Int,
    private val paramName: String,
    private val boolValue: Boolean,
    private val callback: FilterCallback?,
    private val mode: Int
) : Runnable {
    override fun run() {
        var updated = false
        // target must be a RenderEffectImpl.
        val renderer = target as RenderEffectImpl
        val renderEffectInfo = renderer.effectInfo
        if (renderEffectInfo != null) {
            renderer.engine.setBoolParam(renderEffectInfo, layerIndex, paramName, boolValue)
            val filterInfoList: List<EffectInfo.FilterInfo> = renderEffectInfo.filterList
            var i = 0
            while (true) {
                if (i < filterInfoList.size) {
                    val filterInfo = filterInfoList[i]
                    if (filterInfo.filterIndex == layerIndex) {
                        val paramInfoList: MutableList<EffectInfo.ParamInfo> = filterInfo.filterParams
                        var j = 0
                        while (true) {
                            if (j < paramInfoList.size) {
                                val paramInfo = paramInfoList[j]
                                if (paramInfo.name == paramName) {
                                    paramInfo.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.Bool, boolValue)
                                    break
                                }
                                j++
                                continue
                            }
                            break
                        }
                        break
                    }
                    i++
                    continue
                }
                break
            }
            updated = true
        } else {
            EffectLogger.error(renderer.getLogTag(), "setFilterBoolParam: ignore, effectInfo is null")
        }
        // Runs on both outcomes, so a callback always hears back unless a cast or an engine call
        // threw.
        callback?.onResult(updated)
    }
}
