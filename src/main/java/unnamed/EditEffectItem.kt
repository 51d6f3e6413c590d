/*
 * Holds one editable effect parameter with a fixed range and an optional default. The current
 * percentage lives in a MutableStateFlow, so readers always get the latest value. setCurPercent
 * wraps the new percentage, together with the unchanged name and type, in a fresh Param and emits
 * it. getCurPercent and toString read the flow's current value.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class EditEffectItem(
    val index: Int,
    val title: String, // 静态标题
    val paramName: String, // 效果参数名
    val effectType: String, // 美妆特效是"beauty"
    curPercent: Float, // 默认参数百分比
    val minValue: Float, // 参数变化范围
    val maxValue: Float,
    val defaultValue: Float?, // 参数默认值
) {
    var displayTitle = ""
    var subTitle = ""

    private val paramFlow: MutableStateFlow<Param> = MutableStateFlow(
        Param(
            curPercent = curPercent,
            paramName = paramName,
            effectType = effectType
        )
    )

    val curPercent: Float get() = paramFlow.value.curPercent

    /**
     * The percent when the last edit ended; ending an edit reports the change from it.
     */
    var lastEffectPercent: Float = curPercent

    private data class Param(
        val paramName: String,
        val curPercent: Float,
        val effectType: String,
    )

    /**
     * Emitting to a MutableStateFlow does not suspend. Because Param is a data class, emitting the
     * same percent again is not delivered to collectors a second time.
     */
    suspend fun setCurPercent(percent: Float) {
        paramFlow.emit(Param(curPercent = percent, paramName = paramName, effectType = effectType))
    }


    /**
     * Compares the whole effectType exactly, with case mattering.
     */
    fun isBeauty() = effectType == "beauty"

    fun isMixedConfig() = paramName == "Mixed_Config"

    override fun toString(): String {
        return "EditEffectItem(title='$title', paramName='$paramName', effectType='$effectType', minValue=$minValue, maxValue=$maxValue, title2='$displayTitle', subTitle='$subTitle', ofDefaultValue:$defaultValue, getCurPercent:$curPercent, mEffectParam=${paramFlow.value})"
    }
}
