/*
 * Decides whether the no-face tip should show while an emoji effect is in use and hands that
 * decision to the beauty engine. The init coroutine combines a no-face flag, whether the current
 * effect is an EmojiEffect, the gesture panel state and the intelligent shaping check through
 * transformFaceState into needShowFaceTip. A child coroutine feeds needShowFaceTip to
 * FaceTipStatusCollector, which updates the engine. Both coroutines run in viewModelScope.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.effect.EffectComponent
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.utils.FlowUtils
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EmojiEffect

/**
 * 特效相关的预览层ViewModel
 *
 * @param beautyContext 美颜组件Context
 * @param effectComponent 美颜组件实例
 */
class EffectPreviewViewModel(
    val beautyContext: BeautyManager,
    val effectComponent: EffectComponentViewModel
) : ViewModel() {

    /**
     * Follows the current emoji repository's applied effect; null without a repository or an effect.
     */
    val mCurEmojiEffect: StateFlow<EmojiEffect?> =
        FlowUtils.flatMapLatestState(effectComponent.effectKindFlow, viewModelScope) { it?.curEmojiEffect ?: MutableStateFlow(null) }

    /**
     * As a StateFlow it drops values equal to the current one, so the collector sees each change
     * once.
     */
    private val needShowFaceTip = MutableStateFlow(false)

    /** Whether the camera's face identification sees a face; no identification counts as no face. */
    private val hasFaceFlow: Flow<Boolean> get() = beautyContext.store.effectDataSource.faceIdentifierFlow().map { it?.hasFace == true }

    /**
     * When the inner effect API is reachable, whether the camera's face identification sees a face
     * is ORed with whether the touch-screen effect tip is shown; otherwise the face state is used
     * alone. (The engine's emojiNoFaceFlow is the no-face tip's own flag, which
     * FaceTipStatusCollector sets from this flow's result: reading it here made the tip add and
     * remove itself without end.)
     */
    val emojiNoFaceTipsStatus: Flow<Boolean> =
        beautyContext.componentManager.getComponentApi(IInnerEffectComponentApi::class.java)
            ?.curTouchScreenEffectTipShownFlow
            ?.let {
                hasFaceFlow.combine(it) { hasFace, touchTipShown ->
                    hasFace || touchTipShown
                }
            }
            ?: hasFaceFlow

    init {
        viewModelScope.launch {
            // Runs as a separate child because collecting a StateFlow never completes and would
            // hold back the combine below.
            launch {
                initCollectNeedShowFaceTip()
            }
            combine(
                emojiNoFaceTipsStatus,
                mCurEmojiEffect.map { it != null },
                beautyContext.componentManager.getComponentApi(IInnerGestureComponentApi::class.java)?.gesturePanelOpenFlow
                    ?: MutableStateFlow(false),
                beautyContext.componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)?.isIntelligentShapingChecking()
                    ?: MutableStateFlow(false)
            ) { hasFace, isApplyEmoji, gesturePanelOpen, intelligentShapingChecking ->
                transformFaceState(hasFace, isApplyEmoji, gesturePanelOpen, intelligentShapingChecking)
            }
                .collect(needShowFaceTip)
        }
    }


    private fun transformFaceState(
        hasFace: Boolean,
        isApplyEmoji: Boolean,
        gesturePanelOpen: Boolean?,
        intelligentShapingChecking: Boolean?
    ): Boolean {
        BeautyLog.logInfo(
            "EffectPreviewViewModel",
            "[transformFaceState] combine, hasFace:" +
                    "$hasFace" + ", isApplyEmoji:" + "$isApplyEmoji" + ", gesturePanelOpen:" + "$gesturePanelOpen" + ", intelligentShapingChecking=$intelligentShapingChecking"
        )
        // A null event handler counts as not forcing the tip hidden, and null panel or shaping
        // values count as false.
        return if (beautyContext.store.beautyCore.eventHandler?.isForceHideEffectFaceTip ?: false ||
            gesturePanelOpen == true || intelligentShapingChecking == true
        ) {
            false
        } else {
            // Example: hasFace false, emoji applied, panel null and check false give true.
            isApplyEmoji && !hasFace
        }
    }

    private suspend fun initCollectNeedShowFaceTip() {
        needShowFaceTip.collect(FaceTipStatusCollector(this))
    }

    companion object {
    }
}
