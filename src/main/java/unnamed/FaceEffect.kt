/*
 * Keeps the current parameters of one face effect in a StateFlow map keyed by parameter name, and
 * rebuilds that map whenever a value changes. updateMixedValue recomputes every parameter from one
 * mixed value, except names in noMixedParamsList, which keep their own values. updateParamValue
 * replaces or adds a single parameter. Both build a fresh map and publish it through
 * updateUseParams, so collectors always receive whole snapshots.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.math.abs
import tv.athena.live.videoeffect.api.EffectInfo

class FaceEffect(
    val effectId: Int,
    val ovoId:Int,
    val effectName: String,
    var effectFile: EffectFile,
) {
    private val TAG = "FaceEffect"
    /**
     * Creation time in milliseconds, so two effects created within the same millisecond get the
     * same id.
     */
    val id = System.currentTimeMillis()
    /**
     * Stays null until initMixedValue receives a reset value that is neither null nor NaN.
     */
    var serverResetMixedValue: Float? = null
    var curMixedValue: Float = 0.5f
    var defaultMixedValue: Float = 0.5f
    var minMixedValue: Float = 0.0f
    var maxMixedValue: Float = 1.0f
    //不需要使用mixedValue的参数名
    val noMixedParamsList = linkedSetOf<String>()
    /**
     * Each call that changes parameters replaces the whole map here instead of mutating entries.
     */
    val paramsFlow = MutableStateFlow<Map<String, EffectParam>>(emptyMap())

    class Empty

    /**
     * An effectId of -1 marks the invalid case.
     */
    fun isInvalid(): Boolean {
        return effectId == -1
    }

    /**
     * 没有ofValue的参数值，使用默认值[defaultMixedValue]将参数值映射到mixedValue
     */
    suspend fun updateMixedValue(mixedValue: Float) {
        BeautyLog.logInfo(TAG, "[updateMixedValue] value=$mixedValue , " +
            "defaultMixedValue=$defaultMixedValue")
        // Stored before the loop, so curMixedValue changes even when the map is empty.
        curMixedValue = mixedValue
        val tempMap = mutableMapOf<String, EffectParam>()
        paramsFlow.value.forEach { entry ->
            val name = entry.key
            val param = entry.value
            val isNoMixed = noMixedParamsList.contains(name)
            BeautyLog.logDebug(
                TAG, "[isParamNoMixed] face:$effectName, paramName:$name " +
                    "isNoMixed:$isNoMixed"
            )
            if(isNoMixed) {
                BeautyLog.logInfo(TAG, "[updateMixedValue] value=$mixedValue, " +
                    "isParamNoMixed param=$param")
                // Excluded parameters keep their own current value and type. The constructor takes
                // only value, name and type, so delta and range are copied afterwards.
                val updateNoMixedValue = EffectParam(param.curValue, param.paramName, param.type)
                updateNoMixedValue.delValue = param.delValue
                updateNoMixedValue.min = param.min
                updateNoMixedValue.max = param.max
                tempMap[name] = updateNoMixedValue
                return@forEach
            }
            val delValue = param.delValue
            var ofValue = 0.0f
            // A negative delValue skips the mapping, and the parameter is set to 0.
            if(delValue >= 0) {
                // Example: delValue 0.3, min 0 and defaultMixedValue 0.5 give 0.6 before the
                // helper runs. abs keeps a negative default from flipping the sign.
                ofValue = (delValue - param.min) / abs(defaultMixedValue) +
                    param.min
                ofValue = CommonHelpers.scaleAndOffset(ofValue, param.min, mixedValue, param.min)
                // A result below a negative min is limited to min. Otherwise the clamp compares
                // magnitudes: with min 0 and max 1.0, a result of 1.2 or -1.2 becomes 1.0.
                if(param.min < 0 && ofValue < param.min) {
                    ofValue = param.min
                } else if(abs(ofValue) > abs(param.max)) {
                    ofValue = param.max
                }
            }
            BeautyLog.logInfo(TAG, "[updateMixedValue] value=$mixedValue, ofValue=$ofValue, " +
                "param=$param")
            // Mapped parameters are always tagged with type "faceList", whatever type they had
            // before.
            val updateParam = EffectParam(ofValue, param.paramName, "faceList")
            updateParam.delValue = param.delValue
            updateParam.min = param.min
            updateParam.max = param.max
            tempMap[name] = updateParam
        }
        updateUseParams(tempMap)
    }

    suspend fun updateParamValue(
        curValue: Float,
        paramInfo: EffectInfo.ParamInfo,
        type: String
    ) {
        // Throws if the ParamInfo has no name. A name not yet in the map is added rather than
        // replaced.
        val paramName = paramInfo.name!!
        val tempMap = mutableMapOf<String, EffectParam>()
        paramsFlow.value.forEach { entry ->
            val name = entry.key
            val param = entry.value
            tempMap[name] = param
        }
        val updateParam = EffectParam(curValue, paramName, type)
        updateParam.delValue = paramInfo.delta
        updateParam.min = paramInfo.min
        updateParam.max = paramInfo.max
        tempMap[paramName] = updateParam
        BeautyLog.logInfo(TAG, "[updateParamValue] paramName=${paramName} , setValue=$curValue")
        updateUseParams(tempMap)
    }

    suspend fun updateUseParams(params: Map<String, EffectParam>) {
        BeautyLog.logInfo(TAG, "[updateUseParams] name=$effectName, id=$effectId, " +
            "ovoId=$ovoId, " +
            "size=${params.size}, hash=${hashCode()}, params:$params")
        // StateFlow drops the update when the new map equals the current one.
        paramsFlow.emit(params)
    }

    override fun toString(): String {
        return "FaceEffect(id=$effectId, ovoId=$ovoId, name='$effectName, " +
            "curMixedValue=$curMixedValue ,defaultMixedValue=$defaultMixedValue" +
            ", serverResetMixedValue=$serverResetMixedValue" +
            ", paramsSize=${paramsFlow.value.size}, effectFile=$effectFile)"
    }

    /**
     * 传入服务端配置的默认值，支持使用mixedValue赋值
     */
    fun initMixedValue(resetMixedValue: Float?, minMixedValue: Float,
                       maxMixedValue: Float) {
        // A null or NaN reset value leaves serverResetMixedValue and curMixedValue unchanged,
        // while the range below is always stored. curMixedValue is not clamped to that range.
        resetMixedValue?.let {
            if(!it.isNaN()) {
                BeautyLog.logInfo(TAG, "[initMixedValue] resetValue=${resetMixedValue}, " +
                    "minMixedValue=${minMixedValue}, maxMixedValue=$maxMixedValue")
                serverResetMixedValue = it
                curMixedValue = it
            }
        }
        this.minMixedValue = minMixedValue
        this.maxMixedValue = maxMixedValue
    }

    fun updateNoMixedParamsList(noMixedParamsList: LinkedHashSet<String>) {
        BeautyLog.logInfo(TAG, "[updateNoMixedParamsList] face:$effectName, " +
            "noMixedParamsList:$noMixedParamsList")
        // The contents are replaced in place, so the set object held by this effect stays the
        // same.
        this.noMixedParamsList.clear()
        this.noMixedParamsList.addAll(noMixedParamsList)
    }
}
