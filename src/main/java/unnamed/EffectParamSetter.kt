/*
 * Pushes one boolean filter parameter into an effect engine, mirrors it into the target's cached
 * EffectInfo, and then reports the outcome to the optional callback. mode chooses the target type:
 * 0 treats target as a PlayerTextureRender and calls setFilterBoolParam, and any other value
 * treats it as a RenderEffectImpl and calls setBoolParam. Both branches search the cached filter
 * list for the first filter whose filterIndex equals layerIndex. In that filter they replace the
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
        // When mode is 0, target must be a PlayerTextureRender. Otherwise the cast throws before
        // the callback runs.
        if (mode == 0) {
            val renderer = target as PlayerTextureRender
            val renderEffectInfo = renderer.effectInfo
            if (renderEffectInfo != null) {
                renderer.engine.setFilterBoolParam(renderEffectInfo, layerIndex, paramName, boolValue)
                // Both loops end at the first match. If the matching filter has no parameter with
                // this name, the outer loop still stops, and nothing in the cache changes.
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
                // Set after the engine call whether or not a cached parameter matched, so true
                // means the value was pushed, not that the cache was updated.
                updated = true
            } else {
                EffectLogger.error(renderer.logTag, "setFilterBoolParam: ignore, effectInfo is null")
            }
            callback?.onResult(updated)
            // Returns early so the RenderEffectImpl branch below never runs for mode 0.
            return
        }
        // Reached for any non-zero mode, such as 1 or -1. target must then be a RenderEffectImpl.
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
            EffectLogger.error(renderer.logTag, "setFilterBoolParam: ignore, effectInfo is null")
        }
        // Runs on both outcomes, so a callback always hears back unless a cast or an engine call
        // threw.
        callback?.onResult(updated)
    }
}
