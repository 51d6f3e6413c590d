/*
 * Renders a 3D matting background, built from several effect files, through one
 * IMultiVideoEffectRender. renderEffect creates the multi-render once and clears whatever was
 * shown. It then adds every file at the same render index and records the resulting EffectInfo
 * list in renderInfo, together with currentEffect. Orientation changes remove all effects and
 * rebuild from currentEffect, and creation is refused while landscapeState reports landscape.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import unnamed.BeautyDataHolder
import unnamed.BeautyLog
import unnamed.EffectRenderSupport
import unnamed.EffectFile
import unnamed.MattingEffect
import unnamed.MattingRenderInfo
import unnamed.RenderParams
import unnamed.StateProvider

/**
 * 3d抠图背景
 */
class MattingThreeDimenBgEffectRender(
    private val scope: CoroutineScope,
    private val effectService: IVideoEffectService,
    private val matting: MattingComponentViewModel?
) : IOrientationChanged {
    /**
     * This is read once at construction; when it is null, the landscape check never blocks
     * creation.
     */
    private val landscapeState: BeautyDataHolder? = matting?.component?.manager?.store?.timerHelper
    private val effectConfig: StateProvider? = matting?.component?.manager?.provider
    var multiEffectRender: IMultiVideoEffectRender? = null
    /**
     * A plain field, not a flow; null means no effect set is recorded, which is what destroyEffect
     * checks.
     */
    private var renderInfo: MattingRenderInfo? = null
    private var currentEffect: MattingEffect? = null

    /**
     * 渲染
     */
    private suspend fun createEffectRender(effect: MattingEffect) {
        if (landscapeState?.isLandscapeFlow()?.value == true) {
            BeautyLog.logInfo(TAG, "createEffectRender but not support landscape effect: $effect")
            return
        }
        if (multiEffectRender == null) {
            multiEffectRender = effectService.createMultiEffectRender("3D抠图背景特效")
        }
        // Clears the previous effects and currentEffect before the new files are added;
        // currentEffect is set again once they are added.
        destroyEffect()
        // Every file of this effect shares this index, which is passed to each RenderParams and
        // also stored in MattingRenderInfo.
        val renderIndex = 900
        BeautyLog.logInfo(
            TAG,
            "[createRender] effect=$effect, renderIndex=$renderIndex , curRenderInfo=$renderInfo, mCurEffectRender=$multiEffectRender"
        )
        val effectList = arrayListOf<EffectInfo>()

        // Files that fail are logged and skipped, so effectList can be shorter than effectFiles or
        // empty, and renderInfo is still recorded.
        handleEffectFileList(renderIndex, effect.effectFiles, effectList)

        renderInfo = MattingRenderInfo(effect.effectId, renderIndex, effectList, effect.resType)
        currentEffect = effect
        BeautyLog.logInfo(TAG, "[createRender] success , curRenderInfo=$renderInfo")
    }

    /**
     * 销毁渲染流程
     */
    fun destroyEffect() {
        renderInfo?.let {
            BeautyLog.logInfo(TAG, "[destroyEffect]  curRenderInfo=$it")
            // One removeAllEffect call clears the whole set instead of removing each recorded
            // EffectInfo.
            multiEffectRender?.removeAllEffect()
            renderInfo = null
        }
        currentEffect = null
    }

    /**
     * 生成渲染特效
     */
    private suspend fun handleEffectFileList(renderIndex: Int, effectFileList: List<EffectFile>?, effectInfoList: ArrayList<EffectInfo>) {
        effectFileList?.forEach { effectFile ->
            val renderParams = RenderParams(renderIndex, true)
            // Each file gets its own RenderParams with the shared index; a null multiEffectRender
            // also yields null and is logged as a failure.
            val effectInfo = multiEffectRender?.let { EffectRenderSupport.addOrUpdateEffect(it, null, effectFile, renderParams) } as EffectInfo?
            if (effectInfo != null) {
                effectInfoList.add(effectInfo)
            } else {
                BeautyLog.logError(TAG, "[createRender] fail , effectFile=$effectFile , effectInfo is null ")
            }
        }
    }

    /**
     * 渲染人体抠图
     */
    suspend fun renderEffect(effect: MattingEffect) {
        BeautyLog.logInfo(TAG, "[renderEffect]  effect=$effect")
        createEffectRender(effect)
    }

    override fun onOrientationChanged(isLandscape: Boolean) {
        BeautyLog.logInfo(TAG, "[onOrientationChanged] isLandscape = $isLandscape")
        // Effects are removed right away in every case; renderInfo is cleared only by
        // destroyEffect.
        multiEffectRender?.removeAllEffect()
        // 横屏直接取消抠图
        if (currentEffect != null && isLandscape) {
            scope.launch {
                destroyEffect()
            }
            return
        }
        // Rebuilds from the remembered effect; createEffectRender returns early while
        // landscapeState reports landscape.
        currentEffect?.let {
            scope.launch { createEffectRender(it) }
        }
    }

    companion object {
        private const val TAG = "MattingThreeDimenBgEffectRender"
    }
}
