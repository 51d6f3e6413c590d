package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectInfo
import unnamed.EffectFile
import unnamed.EffectResultHandler
import unnamed.FilterCallback
import unnamed.RenderParams

/**
 * 支持多metaType和相同metaType的特效。
 * 不保证多个特效的渲染顺序
 * 不保证特效相同Zorder的Metatype参数同时生效（不同的metatype参数都生效，相同的metatype参数只生效一个）
 */
interface IMultiVideoEffectRender : IRenderApi {

    /**
     * 添加特效
     * @param file 特效文件
     * @param renderParams 渲染参数
     * @param callback 结果回调
     * @return 特效id
     */
    fun addEffect(
        file: EffectFile,
        renderParams: RenderParams? = null,
        callback: EffectResultHandler? = null
    ): String

    /**
     * 更新特效
     */
    fun updateEffect(
        renderId: String,
        file: EffectFile,
        callback: EffectResultHandler?
    )

    /**
     * 重新启动特效
     */
    fun restartEffect(renderId: String)

    /**
     * 移除特效
     */
    fun removeEffect(renderId: String)

    /**
     * 移除所有特效
     */
    fun removeAllEffect()

    /**
     * 特效是否创建。
     */
    fun isEffectCreated(renderId: String): Boolean

    /**
     * 设置渲染参数
     */
    fun setRenderParams(params: RenderParams)

    /**
     * 设置渲染参数
     */
    fun setRenderParam(renderId: String, params: RenderParams)

    /**
     * 设置消息回调接口处理器
     */
    fun setEventHandler(handler: EventHandler?)

    /**
     * 更新特效的渲染名称。
     *
     * @param renderName 渲染名称。
     */
    fun updateRenderName(renderName: String)

    /**
     * 检查某个RenderId  对应的特效是否存在
     */
    fun checkRenderIdExist(renderId: String): Boolean

    /**
     * 获取取所有创建成功的特效id
     */
    fun getRenderIds(): List<String>

    /** 设置整个特效的混合参数
     *
     * @param renderId 特效id
     * @param mixedValue 混合参数值
     * @param callback 回调
     */
    fun setMixedParam(renderId: String, mixedValue: Float, callback: FilterCallback?)

    /** 设置指定key值的mixedConfig混合参数
     * 如果一张图上有相同的滤镜，需要单独混合部分滤镜时，使用mixedConfig配置混合参数。
     *
     * @param renderId 特效id
     * @param mixedConfig 混合参数配置
     * @param mixedValue 混合参数值
     * @param callback 回调
     */
    fun setMixedParam(renderId: String, mixedConfig: EffectInfo.MixedConfig, mixedValue: Float, callback: FilterCallback?)

    /**
     * 获取某个特效(单个特效)的近期一次的下载信息。
     * @param renderId 特效的渲染id
     * @return 特效的下载信息。如果该渲染id无特效，或者特效未下载或无下载信息，则返回 null。
     */
    fun getCurEffectFile(renderId: String): EffectFile?

    /**
     * 获取某个特效(单个特效)的近期一次的解析信息。
     * @param renderId 特效的渲染id
     * @return 特效的解析信息。如果该渲染id无特效，或者特效未解析或无解析信息，则返回 null。
     */
    fun getCurEffectInfo(renderId: String): EffectInfo?

    /**
     * 获取所有creat成功的特效文件
     */
    fun getAllEffectInfo(): List<EffectInfo>

    /**
     * 释放Effect和文件
     */
    override fun release()

    /**
     * 获取特效滤镜的参数的值
     * @param filterIndex 滤镜Index 根据特效解析获得
     * @param paramName  参数名称 根据特效解析获得
     * @return 返回参数bean，参数值存储在bean中
     */
    fun getFilterParam(renderId: String, filterIndex: Int, paramName: String): EffectInfo.ParamInfo?

    /**
     * 设置compat参数，业务拼接成JSON字符串传递
     */
    fun setEffectCompatParameter(renderId: String, jsonParameter: String)

    /**
     * 暂停渲染图像。
     * @param renderId 特效的渲染id
     * @param hold 暂停渲染。
     */
    fun holdOn(renderId: String, hold: Boolean)

    /**
     * 暂停渲染所有特效图像。
     * @param hold 暂停渲染。
     */
    fun holdOnAll(hold: Boolean)

    /**
     * 设置指定Filter的float类型参数
     */
    fun setFilterParam(renderId: String,filterIndex: Int, paramName: String, value: Float, callback: FilterCallback?)
}
