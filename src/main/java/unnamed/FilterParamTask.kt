/*
 * A Runnable that applies one filter parameter through OfpPlayerEffectEngine, then writes the same
 * value into the matching entry of the holder's cached EffectInfo. The constructor chosen sets the
 * mode: mode 0 sets a string value and mode 1 sets a color. They differ only in whether paramValue
 * or layerIndex comes first. The callback gets false when no EffectInfo is present and true after
 * the value is applied.
 */
package unnamed

import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine

class  FilterParamTask private constructor(
        private val mode: Int,
        private val effectHolder: PlayerTextureRender,
        private val layerIndex: Int,
        private val paramValue: String
    ,
        private val paramName: String,
        private val callback: FilterCallback?
    ) : Runnable {

        // Sets a string filter parameter.
        constructor(
            effectHolder: PlayerTextureRender,
            layerIndex: Int,
            paramValue: String,
            paramName: String,
            callback: FilterCallback?
        ) : this(0, effectHolder, layerIndex, paramValue, paramName, callback)

        // Sets a color filter parameter.
        constructor(
            effectHolder: PlayerTextureRender,
            paramValue: String,
            layerIndex: Int,
            paramName: String,
            callback: FilterCallback?
        ) : this(1, effectHolder, layerIndex, paramValue, paramName, callback)

        override fun run() {
            when (mode) {
                0 -> {
                    // The EffectInfo is read once into a local, so the null check, the engine call
                    // and the cache update all use the same instance.
                    val tempEffectInfo = effectHolder.effectInfo
                    if (tempEffectInfo == null) {
                        Logs.Logger2.e(effectHolder.logTag, "setFilterStringParam: ignore, effectInfo is null")
                        callback?.onResult(false)
                        return
                    }

                    // The engine gets layerIndex, paramValue and paramName in that order. Below,
                    // the cached parameter whose name equals paramValue gets a String value that
                    // holds paramName.
                    OfpPlayerEffectEngine.setFilterStringParam(layerIndex, paramValue, paramName, tempEffectInfo)
                    // Only the first filter with this layerIndex and its first matching parameter
                    // are updated. If nothing matches, the cache is left as it was and the
                    // callback still gets true.
                    for (filter in tempEffectInfo.filterList) {
                        if (filter.filterIndex == layerIndex) {
                            for (param in filter.filterParams) {
                                if (param.name == paramValue) {
                                    param.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.String, paramName)
                                    break
                                }
                            }
                            break
                        }
                    }
                    callback?.onResult(true)
                }
                else -> {
                    val tempEffectInfo = effectHolder.effectInfo
                    if (tempEffectInfo == null) {
                        Logs.Logger2.e(effectHolder.logTag, "setFilterColorParam: ignore, effectInfo is null")
                        callback?.onResult(false)
                        return
                    }

                    // Only "#"-prefixed color strings are accepted.
                    if (paramValue.isNotEmpty() && paramValue.startsWith("#")) {
                        // The parsed colors go to the engine, while the cache keeps the original
                        // "#" string with the Color type.
                        val colors = effectHolder.parseColor(paramValue)
                        OfpPlayerEffectEngine.setFilterColorParam(tempEffectInfo, layerIndex, paramName, colors)
                        for (filter in tempEffectInfo.filterList) {
                            if (filter.filterIndex == layerIndex) {
                                for (param in filter.filterParams) {
                                    if (param.name == paramName) {
                                        param.paramValue = EffectInfo.ParamValue(EffectInfo.ValueType.Color, paramValue)
                                        break
                                    }
                                }
                                break
                            }
                        }
                        callback?.onResult(true)
                        return
                    }
                    // A rejected color only writes this log line, and the callback gets no result
                    // in that case.
                    Logs.Logger2.e(effectHolder.logTag, "setFilterColorParam: ignore, color is error: $paramValue")
                }
            }
        }
    }
