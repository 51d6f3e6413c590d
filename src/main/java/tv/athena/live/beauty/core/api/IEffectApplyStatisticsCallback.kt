/*
 * Callback the host implements to count how beauty effects are used, told each time an effect is
 * applied or cancelled. Each event has two overloads, one carrying an effectType code and one
 * without it. The apply overloads carry an optional strength level, and the typed cancel says
 * whether another effect replaced this one.
 */
package tv.athena.live.beauty.core.api

/**
 * 美颜效果统计回调，即为此美颜效果被使用进行统计
 */
interface IEffectApplyStatisticsCallback {

    /**
     * Codes passed as effectType, running from 1 to 6. None of them is zero.
     */
    companion object {
        const val TYPE_SIMPLE_BEAUTY = 1
        const val TYPE_STYLE = 2
        const val TYPE_FILTER = 3
        const val TYPE_GESTURE = 4
        const val TYPE_EMOJI = 5
        const val TYPE_STICKER = 6
    }

    /**
     * 美颜效果被设置
     *
     * @param effectType 美颜效果类型，如贴纸，风格等
     * @param effectId 美颜效果ID
     * @param effectName 美颜效果名
     * @param level 效果强度
     */
    fun onEffectApply(effectType: Int, effectId: Int, effectName: String, level: Float?)

    /**
     * 美颜效果被设置
     *
     * @param effectId 美颜效果ID
     * @param effectName 美颜效果名
     * @param level 效果强度
     */
    fun onEffectApply(effectId: Int, effectName: String, level: Float?)

    /**
     * 美颜效果被取消
     *
     * @param effectType 美颜效果类型，如贴纸，风格等
     * @param effectId 美颜效果ID
     * @param effectName 美颜效果名
     * @param cancelByNextEffect 是否是取消了当前的美颜效果而转为使用另一个美颜效果
     */
    fun onEffectCancel(effectType: Int, effectId: Int, effectName: String, cancelByNextEffect: Boolean)

    /**
     * 美颜效果被取消
     *
     * @param effectId 美颜效果ID
     * @param effectName 美颜效果
     */
    fun onEffectCancel(effectId: Int, effectName: String)


    class EffectCallbackMarker
}
