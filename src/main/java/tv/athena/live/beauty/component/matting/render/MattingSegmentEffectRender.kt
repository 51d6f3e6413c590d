/*
 * Applies a person-segmentation matting effect from a single effect file through one
 * IVideoEffectRender, and keeps that effect's parameters in step with the repository. renderEffect
 * creates the render once, replaces any previous effect on it, and publishes the new EffectInfo in
 * renderInfoFlow. The collector started in init reads that flow, so parameter updates reach the
 * filter only while an effect is published. The hold state is remembered so each new effect picks
 * it up. Orientation changes clear the effect and rebuild it from currentEffect.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import unnamed.BeautyDataHolder
import unnamed.BeautyLog
import unnamed.EffectRenderSupport
import unnamed.MattingEffect
import unnamed.MattingRenderInfo
import unnamed.RenderParams

/**
 * 人体背景抠图
 */
class MattingSegmentEffectRender(
    private val scope: CoroutineScope,
    private val effectService: IVideoEffectService,
    private val matting: MattingComponentViewModel,
    private val repository: GreenMattingRepository
) :
    IOrientationChanged {
    /**
     * This is read once at construction; when it is null, the landscape check in
     * createSegmentEffectRender never blocks creation.
     */
    private val landscapeState: BeautyDataHolder? = matting.component?.manager?.store?.timerHelper
    private var effectRender: IVideoEffectRender? = null
    /**
     * Holds the published render info, or null when nothing is rendered; both destroyEffect's
     * guard and the parameter collector depend on this value.
     */
    private val renderInfoFlow = MutableStateFlow<MattingRenderInfo?>(null)
    private var currentEffect: MattingEffect? = null
    /**
     * Last value passed to holdOn, replayed onto each newly created effect.
     */
    private var holdOn = false

    init {
        BeautyLog.logInfo(TAG, "[collectParamsChange]")
        scope.launch {
            // Params that arrive while renderInfoFlow is null are dropped, not queued, and only
            // the first EffectInfo of the list is updated.
            repository.segmentParamsFlow.collect { params ->
                val effectInfo = renderInfoFlow.value?.effectInfo?.firstOrNull() ?: return@collect
                params?.forEach { (key, param) -> setFilterParams(effectInfo, key, param.curValue.toFloatOrNull()) }
            }
        }
    }

    /**
     * 渲染
     */
    private suspend fun createSegmentEffectRender(effect: MattingEffect) {
        // In landscape, creation is refused quietly and the previous render info and currentEffect
        // stay as they were.
        if (landscapeState?.isLandscapeFlow()?.value == true) {
            BeautyLog.logInfo(TAG, "createSegmentEffectRender but not support landscape effect: $effect")
            return
        }
        // Only the first file is used; an empty list throws here, and only a null list reaches the
        // warning below.
        val effectFile = effect.effectFiles?.get(0)
        if (effectFile == null) {
            BeautyLog.logWarn(TAG, "createSegmentEffectRender effectFile null error effect: $effect")
            return
        }

        // The render is created on the first call and then reused; later calls only clear its old
        // effect before adding the new one.
        if (effectRender == null) {
            effectRender = effectService.createEffectRender("虚拟背景抠图特效")
        } else {
            effectRender?.destroyEffect()
        }

        val renderParams = RenderParams(100, true)
        val effectInfo = effectRender?.let { EffectRenderSupport.createEffect(it, effectFile, renderParams) } as EffectInfo?
        // On a null result nothing is published and currentEffect is not changed.
        if (effectInfo != null) {
            val list = arrayListOf<EffectInfo>()
            list.add(effectInfo)
            val renderInfo = MattingRenderInfo(effect.effectId, 100, list, effect.resType)
            // tryEmit on a MutableStateFlow always succeeds, so the new value is visible to the
            // collector at once.
            renderInfoFlow.tryEmit(renderInfo)
            currentEffect = effect
            // Applies the stored hold state so the new effect matches the last holdOn call.
            effectRender?.holdOn(holdOn)
            BeautyLog.logInfo(TAG, "[createSegmentEffectRender] success , curRenderInfo=$renderInfo mCurrentffect=$currentEffect mCurHoldOn=$holdOn")
        }
    }

    /**
     * 销毁渲染流程
     */
    fun destroyEffect() {
        // Teardown on the render runs only when info was published, but currentEffect is cleared
        // in every case.
        if (renderInfoFlow.value != null) {
            BeautyLog.logInfo(TAG, "[destroyEffect]  mCurRenderInfo=${renderInfoFlow.value}")
            effectRender?.destroyEffect()

            renderInfoFlow.tryEmit(null)
        }
        currentEffect = null
    }

    /**
     * The flag is stored even when no render exists yet, so that createSegmentEffectRender can
     * apply it later.
     */
    fun holdOn(isHoldOn: Boolean) {
        BeautyLog.logInfo(TAG, "[holdOn] $isHoldOn mCurEffectRender$effectRender mCurHoldOn=$holdOn")
        holdOn = isHoldOn
        effectRender?.holdOn(isHoldOn)
    }

    /**
     * 渲染人体抠图
     */
    suspend fun renderEffect(effect: MattingEffect?) {
        BeautyLog.logInfo(TAG, "[renderEffect]  effect=$effect")
        if (effect == null) destroyEffect() else createSegmentEffectRender(effect)
    }

    /**
     * Checks every filter of info for a param named key, and writes and forwards the value only
     * when percent is non-null and differs from the current value. For example, a current 0.5 with
     * a percent of 0.5 is skipped, while a percent of 0.7 sets the value and calls
     * setFilterParam(filterIndex, key, 0.7, null). The config range is only logged, and a missing
     * key is warned once for each filter.
     */
    fun setFilterParams(info: EffectInfo, key: String, percent: Float?) {
        info.filterList.forEach { filter ->
            val param = filter.filterParams.find { it.name == key }
            if (param != null) {
                if (percent != null) {
                    if (param.value != percent) {
                        param.value = percent
                        val configRange = repository.findParamNameConfigValue(key, GreenMattingParam.ParamsType.SEGMENT.id)
                        BeautyLog.logInfo(TAG, "[setFilterParams] set filter params, param =$param configValue=$configRange")
                        effectRender?.setFilterParam(param.filterIndex, key, param.value, null)
                    }
                } else {
                    BeautyLog.logWarn(TAG, "[setFilterParams] set filter params fail!!  curPercent null: $percent")
                }
            } else {
                BeautyLog.logWarn(TAG, "[setFilterParams] set filter params fail!!  not found param: $key")
            }
        }
    }

    override fun onOrientationChanged(isLandscape: Boolean) {
        BeautyLog.logInfo(TAG, "[onOrientationChanged] isLandscape = $isLandscape mCurrentffect=$currentEffect")
        // The effect is cleared first in every case, so nothing is drawn until it is recreated.
        effectRender?.destroyEffect()
        // 横屏直接取消抠图
        if (currentEffect != null && isLandscape) {
            scope.launch {
                destroyEffect()
            }
        }
        // Rebuilds from the remembered effect; createSegmentEffectRender returns early while
        // landscapeState reports landscape.
        currentEffect?.let {
            scope.launch { createSegmentEffectRender(it) }
        }
    }

    companion object {
        private const val TAG = "MattingSegmentEffectRender"
    }
}
