/*
 * Declares the operations on a single effect instance with one render id, unlike the multi-effect
 * interface, whose calls take a render id. A caller creates the effect from an EffectFile and
 * tunes it through filter-addressed setters, whole-effect mixing or compat JSON. It ends with
 * destroyEffect or release. Outcomes come back through EffectResultHandler or FilterCallback.
 * Query methods return the latest downloaded file, the parsed EffectInfo, single parameter values
 * and the texture size.
 */
package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectInfo
import unnamed.EffectFile
import unnamed.EffectResultHandler
import unnamed.FilterCallback
import unnamed.RenderCallback
import unnamed.RenderParams

/**
 * Filters are addressed by index plus parameter name, both taken from the parsed EffectInfo. The
 * typed setters cover float, boolean, color and string values. setFilterParamsV2 takes the type as
 * an Int and the value as Any, so the caller must keep value consistent with paramType. Only
 * setFilterParam defaults its callback to null; the other setters must be passed one explicitly,
 * though it may be null. getTextureSize returns the width at index 0 and the height at index 1.
 */
interface IVideoEffectRender : IRenderApi {

    /**
     * 设置消息回调接口处理器
     */
    fun setEventHandler(handler: RenderCallback?)

    /**
     * 渲染参数
     */
    fun setRenderParams(params: RenderParams)

    /**
     * 创建特效
     */
    fun createEffect(file: EffectFile, callback: EffectResultHandler?)

    /**
     * 销毁特效
     */
    fun destroyEffect()

    /**
     * 重新启动渲染
     */
    fun restartEffect()

    /**
     * 特效是否创建。
     */
    fun isEffectCreated(): Boolean

    /**
     * 更新渲染名称。
     * @param renderName
     */
    fun updateRenderName(renderName: String)

    /**
     * 设置浮点类型参数
     */
    fun setFilterParam(filterIndex: Int,paramName: String, value: Float, callback: FilterCallback? = null)

    /**
     * 设置Bool类型参数
     */
    fun setFilterBoolParam(filterIndex: Int,paramName: String, value: Boolean, callback: FilterCallback?)

    /**
     * 设置颜色类型参数
     */
    fun setFilterColorParam(filterIndex: Int,paramName: String, value: String, callback: FilterCallback?)

    /**
     * 设置字符串类型参数
     */
    fun setFilterStringParam(filterIndex: Int,paramName: String, value: String, callback: FilterCallback?)

    /**
     * 设置整个特效的混合参数
     * 如果一张图上有相同的滤镜，需要全部混合时，则使用mixedValue来进行混合。如果实现部分混合，需要使用mixedConfig配置混合参数。
     *
     * @param mixedValue 混合参数值
     * @param callback 回调
     */
    fun setMixedParam(mixedValue: Float, callback: FilterCallback?)

    /**
     * 设置单个滤镜的混合参数
     * 如果一张图上有相同的滤镜，需要单独混合部分滤镜时，使用mixedConfig配置混合参数。
     *
     * @param mixedConfig 混合参数配置
     * @param mixedValue 混合参数值
     * @param callback 回调
     */
    fun setMixedParam(
        mixedConfig: EffectInfo.MixedConfig,
        mixedValue: Float,
        callback: FilterCallback?
    )

    //------------------   v2相关API --------------------

    /**
     * 适用于所有类型滤镜的参数变更接口，根据 paramType 类型设置参数。
     * @param filterIndex 滤镜序号
     * @param paramName 参数名称
     * @param paramType 滤镜参数类型
     * @param value 滤镜变更参数值，类型需与 paramType 对应
     * @param callback 参数设置结果回调
     */
    fun setFilterParamsV2(
        filterIndex: Int,
        paramName: String,
        paramType: Int,
        value: Any,
        callback: FilterCallback?
    )

    /**
     * 设置compat参数，业务拼接成JSON字符串传递
     * compatV1版本
     */
    fun setEffectCompatParameter(jsonParameter: String)

    /**
     * 设置compat参数，业务拼接成JSON字符串传递
     * compatV2版本
     */
    fun setEffectCompatParameterV2(jsonParameter: String)

    /**
     * 获取某个特效(单个特效)的近期一次的下载信息。
     * @return 特效的下载信息。如果该无特效，或者特效未下载或无下载信息，则返回 null。
     */
    fun getCurEffectFile(): EffectFile?

    /**
     * 获取某个特效(单个特效)的近期一次的解析信息。
     * @return 特效的解析信息。如果该渲染id无特效，或者特效未解析或无解析信息，则返回 null。
     */
    fun getCurEffectInfo(): EffectInfo?

    /**
     * 释放Effect和文件
     */
    override fun release()

    /**
     * 获取render对应的RenderId
     */
    fun getRenderId(): String

    /**
     * 获取特效滤镜的参数的值
     * @param filterIndex 滤镜Index 根据特效解析获得
     * @param paramName  参数名称 根据特效解析获得
     * @return 返回参数bean，参数值存储在bean中
     */
    fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo?

    /**
     * 暂停渲染图像。
     *
     * @param hold 暂停渲染。
     */
    fun holdOn(hold: Boolean)

    /**
     * 获取纹理宽高
     * intarray[0] : 宽
     * intarray[1] ：高
     */
    fun getTextureSize(): IntArray
}
