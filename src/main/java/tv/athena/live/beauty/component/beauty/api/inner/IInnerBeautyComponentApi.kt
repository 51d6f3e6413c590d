/*
 * Declares the beauty component's internal API, which is an EventDispatcher that also exposes
 * render hold controls, config updates and read-only StateFlows of effect state for other parts of
 * the component.
 */
package tv.athena.live.beauty.component.beauty.api.inner

import kotlinx.coroutines.flow.StateFlow

import unnamed.Event
import unnamed.EventDispatcher

/**
 * 美颜业务层内部 api 调用
 */
interface IInnerBeautyComponentApi : EventDispatcher {
    override fun dispatchEvent(event: Event): Boolean

    fun isIntelligentShapingChecking(): StateFlow<Boolean>

    /**
     * Holds style-up rendering only, in contrast to holdOnComponentAllRender on
     * IBeautyComponentApi, which covers all render middleware.
     */
    fun holdOnStyleUpEffectRender(holdOn: Boolean)

    /**
     * 清除旧美颜参数内容
     */
    fun clearFilterEffect(isStyle: Boolean)

    /**
     * 更新单个配置
     */
    suspend fun updateUserConfig(config: String, synchronousToServer: Boolean)

    /**
     * 获取当前美颜配置信息
     */
    val curBeautyDevConfig: String

    /**
     * 获取当前美颜渲染信息
     */
    val curBeautyRenderDevInfo: String

    /**
     * 包含 化妆+磨皮+塑形+风格妆
     */
    val combinedEffectStateFlow: StateFlow<List<Any>>

    val switchNewBeautyStateFlow: StateFlow<Boolean>

    /**
     * 服务端下发的云控的轻妆/明亮的值
     */
    val serverLightTopicValue: StateFlow<Float>?

    /**
     * 是否有风格妆效果
     */
    fun hasStyleUpEffect(): Boolean
}
