/*
 * Effect-load callback that, once a result arrives, copies shaping values from the held renderer
 * into that renderer's shapingRender under fixed parameter names and logs each derived value.
 * Every parameter is sent to index 0. Nothing is sent when shapingRender is null.
 */
package unnamed

import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeEffectRender
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * 特效加载结果回调，设置智能瘦脸的渲染参数
 */
class IntelligentShapeRender constructor(val renderer: IntelligentShapeEffectRender) : ResultCallback() {

    override fun onResult(data: Any?) {
        // data must be null or an EffectInfo, because the cast inside this log message throws for
        // any other type.
        BeautyLog.logInfo("IntelligentShapeRender", "[IntelligentShapeRender] [onResult] ${data as EffectInfo?}")
        val enableFlag = renderer.enabledFlag
        val shapeRender = renderer.shapingRender
        // IsMan is sent only when the renderer has a flag; otherwise the filter keeps whatever
        // value it already had.
        if (enableFlag != null) {
            shapeRender?.setFilterBoolParam(0, "IsMan", enableFlag, null)
            LogUtil.logWithBoolean("[IntelligentShapeRender] [renderIntelligentCalculateEffect] mIsMan = ", "IntelligentShape", enableFlag)
        }
        shapeRender?.setFilterBoolParam(0, "Debug", false, null)
        // Left takes the renderer's ratio, Top takes 0 and CenterX takes 0.5, each only when
        // shapingRender exists.
        if (shapeRender != null) IVideoEffectRender.a.a(shapeRender, 0, "Left", renderer.ratio)
        if (shapeRender != null) IVideoEffectRender.a.a(shapeRender, 0, "Top", 0f)

        if (shapeRender != null) IVideoEffectRender.a.a(shapeRender, 0, "CenterX", 0.5f)
        // CenterY is the renderer's strength taken as a fraction of the screen height.
        val centerY: Float = (renderer.strength / ScreenUtils.getScreenHeight()).toFloat()
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] centerY = $centerY")
        if (shapeRender != null) IVideoEffectRender.a.a(shapeRender, 0, "CenterY", centerY)

        // shapeType is divided as a float, so a shapeType of 300 over a renderIndex of 600 gives a
        // CircleRatio of 0.5.
        val circleRatio: Float = renderer.shapeType.toFloat() / renderer.renderIndex
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] circleRatio = $circleRatio")
        if (shapeRender != null) IVideoEffectRender.a.a(shapeRender, 0, "CircleRatio", circleRatio)


        // With the same shapeType of 300 on a display 1080 pixels wide, the diameter comes out at
        // about 0.278.
        val diameter: Float = renderer.shapeType.toFloat() / DialogUtils.getDisplayMetrics().widthPixels
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] circleDiameter = $diameter")
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeRender] [renderIntelligentCalculateEffect] " + DialogUtils.getDisplayMetrics().widthPixels.toFloat() + " -  " + ScreenUtils.getScreenHeight().toFloat())

        if (shapeRender != null) IVideoEffectRender.a.a(shapeRender, 0, "CircleDiameter", diameter)
    }

}
