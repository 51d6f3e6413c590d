/*
 * Applies an EmojiEffect through one multi-effect render. It picks the effect's tags or its
 * subItems as the file list, depending on the readyFlow flag and whether the id supports
 * landscape. createEmojiRender clears earlier effects, adds each file at a mapped render index,
 * and records the results in renderInfo and curEffect. sendEffectCmdJson sends a click command to
 * each recorded effect, and destroyEffect removes them. onOrientationChanged clears the render and
 * has the view model reapply the current effect in the coroutine scope.
 */
package tv.athena.live.beauty.ui.business.effect.render

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import unnamed.BeautyLog
import unnamed.EffectFile
import unnamed.EffectRenderSupport
import unnamed.EffectUtils
import unnamed.EmojiEffect
import unnamed.LogUtil
import unnamed.RenderParams
import unnamed.ResourceUtils

class EmojiEffectRender(private val scope: CoroutineScope, val effectService: IVideoEffectService, private val effectManager: EffectComponentViewModel) : IOrientationChanged {

    /**已应用的effect的渲染信息*/
    private var renderInfo: RenderInfo? = null
    /**
     * Created on the first createEmojiRender and reused after that; destroyEffect only removes its
     * effects and never releases it.
     */
    var effectRender: IMultiVideoEffectRender? = null
    /**
     * The effect last applied, kept so an orientation change can reapply it; destroyEffect clears
     * it even when nothing was rendered.
     */
    private var curEffect: EmojiEffect? = null
    /**
     * Both are read once at construction. If the component or beauty manager is missing,
     * orientationState is null and createEmojiRender always takes the tags path.
     */
    private val orientationState = effectManager.component?.manager?.store?.timerHelper
    private val landscapeSize = effectManager.component?.manager?.provider

    suspend fun createEmojiRender(
        emojiEffect: EmojiEffect
    ) {
        // When readyFlow is true and this id has no landscape support, the call returns before
        // destroyEffect, so an effect already applied stays in place.
        if (orientationState?.isLandscape?.value == true && !EffectUtils.isSupportLandscape(landscapeSize, emojiEffect.id)) {
            BeautyLog.logInfo("EmojiEffectRender", "[EmojiEffectRender] [createEmojiRender] but not support landscape effect: $emojiEffect")
            return
        }
        if (effectRender == null) {
            effectRender = effectService.createMultiEffectRender(emojiEffect.effectType)
        }
        // Runs after the render exists and before new files are added, so the previous effect's
        // files are removed from the same render and curEffect stays null until this call
        // completes.
        destroyEffect()
        BeautyLog.logInfo("EmojiEffectRender", "[createRender] effect=$emojiEffect, curRenderInfo=$renderInfo, mCurEffectRender=$effectRender")
        val emojiEffectInfoList = mutableListOf<EffectInfo>()
        //若当前是竖屏或不支持横屏，用竖屏资源，否则用横屏资源
        if (orientationState?.isLandscape?.value != true || !EffectUtils.isSupportLandscape(landscapeSize, emojiEffect.id)) {
            //竖屏
            handleEffectFileList(emojiEffect.tags, emojiEffectInfoList)
        } else {
            //横屏
            val result = emojiEffect.subItems?.let {
                // handleEffectFileList returns Unit, so result is null only when subItems is null.
                handleEffectFileList(it, emojiEffectInfoList)
            }
            if (result == null) {
                BeautyLog.logInfo("EmojiEffectRender", "[EmojiEffectRender] [createEmojiRender] but landscapeEmojiEffectFileList == null")
                // If there are no landscape files, the tags list is used instead, provided the id
                // still counts as landscape-capable.
                if (EffectUtils.isSupportLandscape(landscapeSize, emojiEffect.id)) {
                    handleEffectFileList(emojiEffect.tags, emojiEffectInfoList)
                }
            }
        }
        // The list holds only files whose EffectInfo came back non-null, so it can be shorter than
        // the input or empty.
        renderInfo = RenderInfo(emojiEffect.id, emojiEffect.makeUp, emojiEffectInfoList)
        curEffect = emojiEffect
        BeautyLog.logInfo("EmojiEffectRender", "[createRender] success , curRenderInfo=$renderInfo")
    }

    private suspend fun handleEffectFileList(list: List<EffectFile>, emojiEffectInfoList: MutableList<EffectInfo>) {
        for (effectFile in list) {
            // Maps the file index to a render order: 1 gives 400, 4 gives 600, 2 gives 1100 and 3
            // gives 1200. Any other value, such as 0 or 5, also gets 1100 and shares that slot
            // with index 2.
            val reconstructIndex = when (effectFile.index) {
                1 -> 400
                2 -> 1100
                3 -> 1200
                4 -> 600
                else -> 1100
            }
            BeautyLog.logInfo("EmojiEffectRender", "handleEffectFileList: match renderIndex: ${effectFile.effectId}->$reconstructIndex")
            // When effectRender is null, nothing is added and every file is logged as a failure.
            val effectInfo = effectRender?.let {
                EffectRenderSupport.addOrUpdateEffect(it, null, effectFile, RenderParams(reconstructIndex, true)) as EffectInfo?
            }
            if (effectInfo != null) {
                emojiEffectInfoList.add(effectInfo)
            } else {
                BeautyLog.logError("EmojiEffectRender", "[createRender] fail , effectFile=$effectFile , effectInfo is null ")
            }

        }
    }

    fun destroyEffect() {
        // removeAllEffect runs only when something was recorded, but curEffect is cleared in both
        // cases.
        if (renderInfo != null) {
            BeautyLog.logInfo("EmojiEffectRender", "[destroyEffect]  curRenderInfo=$renderInfo")
            effectRender?.removeAllEffect()
            renderInfo = null
        }
        curEffect = null
    }

    /**
     * Does nothing but warn until createEmojiRender has both created the render and recorded
     * renderInfo. After that, the same single-click JSON goes to every recorded renderId.
     */
    fun sendEffectCmdJson() {
        val render = effectRender
        val renderInf = renderInfo
        if (render == null || renderInf == null) {
            BeautyLog.logWarn("EmojiEffectRender", "sendEffectCmdJson: ignore")
            return
        }
        renderInf.emojiEffectInfoList.forEach {
            val cmdJson = "{\"clickType\":{\"singleClick\":true}}"
            BeautyLog.logInfo("EmojiEffectRender", "sendEffectCmdJson: ${it.renderId}, cmd=$cmdJson")
            render.setEffectCompatParameter(it.renderId, cmdJson)
        }
    }

    override fun onOrientationChanged(isLandscape: Boolean) {
        LogUtil.logBoolean("[EmojiEffectRender] [onOrientationChanged] isLandscape = ", "EmojiEffectRender", isLandscape)
        // Effects are removed at once, before the launched coroutines run, and renderInfo is left
        // unchanged.
        effectRender?.removeAllEffect()
        // In landscape with an unsupported sticker, a short toast is shown and the view model is
        // told in a separate coroutine.
        curEffect?.let { effect ->
            if (isLandscape && !EffectUtils.isSupportLandscape(landscapeSize, effect.id)) {
                //当前选中的贴纸不支持横屏
                commonSingleService.showToast(Toast.LENGTH_SHORT, ResourceUtils.getString(2131886958))
                scope.launch {
                    effectManager.handleLandscapeUnsupported()
                }
            }
        }
        // Reapply is launched on every orientation change that has a current effect, including the
        // unsupported case above. The effect is captured now, so a later destroyEffect does not
        // change which one is reapplied.
        curEffect?.let { effect ->
            scope.launch {
                effectManager.reapplyEmojiEffect(effect)
            }
        }
    }

    data class RenderInfo(
        val effectId: Int, val isMakeUp: Boolean, val emojiEffectInfoList: List<EffectInfo>
    ) {
        /**
         * Logs only the list size, not each EffectInfo.
         */
        override fun toString(): String {
            return "RenderInfo(effectId=$effectId, isMakeUp=$isMakeUp, emojiEffectInfoList size=${emojiEffectInfoList.size})"
        }
    }
}
