/*
 * Render unit that returns its VideoEffectProducer both as engine and as the source of the texture
 * size. After restoring saved parameters, it turns the Debug boolean filter parameter off whenever
 * effect info is present.
 */
package unnamed

import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender

/**
 * description: 智能瘦脸功能渲染单元
 *
 * @property config 智能瘦脸渲染器配置与资源生产者者
 */
class ShapingRender(
    defaultRenderName: String,
    private val config: VideoEffectProducer
) : RenderEffectImpl(defaultRenderName, config), IIntelligentShapingRender {

    /**
     * 获取当前渲染单元绑定的视图贴图大小
     */
    override fun getTextureSize(): IntArray {
        return config.textureIds
    }

    /**
     * 存在特效信息时关闭调试参数
     */
    override fun restoreParamState(paramList: List<ParamSnapshot>?) {
        super.restoreParamState(paramList)
        // Runs after super.restoreParamState, so any Debug value from the restored list is
        // overridden.
        if (effectInfo != null) {
            Logs.info(getLogTag(), "onRestoreParamState: try to close debug param")
            setFilterBoolParam(0, "Debug", false, null)
        }
    }

    override fun getLogTag(): String {
        return "IntelligentShapingRenderImpl\ufe0f@${instanceId}}[${renderName}]"
    }
}
