/*
 * Holds the face-adjust panel state. This covers an edit-effect flow picked by beauty mode, the
 * currently edited item and a filtered view of that item. updateCurEditEffectItem publishes a
 * selection both here and to the beauty component's part-light state.
 * changeCurEditFaceBeautyParamProgress writes a new percent into that same item. When a face
 * effect is given, init starts logging its parameter updates for as long as viewModelScope lives.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.utils.FlowUtils
import tv.athena.live.videoeffect.api.EffectInfo

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EditEffectItem
import unnamed.FaceEffect

class IntelligentAdjustViewModel(
    val intelligentFaceEffect: FaceEffect?,
    val effectRenderer: IntelligentShapeRender?,
    componentContext: BeautyManager,
    val beautyComponent: BeautyComponentViewModel,
) : ViewModel() {

    /**
     * The beauty component's edit-item repository flow, in every beauty mode (the component keeps
     * one edit flow).
     */
    val editEffectFlow = beautyComponent.editItemState

    /**
     * setCurPercent mutates the held item in place rather than setting a new value, so progress
     * changes do not reach this flow's collectors.
     */
    val curEditParamState = MutableStateFlow<EditEffectItem?>(null)

    // Only parameters of the "faceList" type pass through
    val curEditEffectParam = FlowUtils.transformStateFlow(curEditParamState, viewModelScope) { flow ->
        flow.filter { (it as EditEffectItem?)?.effectType == "faceList" }
    }

    /**
     * The key includes the sticker manager's owner id, so the first-use tip shows once per owner.
     */
    val firstTipPrefKey =
        "sp_key_show_intelligent_adjust_first_tip_${componentContext.store.getStickerManager().stateFlow.value?.uid}"

    suspend fun changeCurEditFaceBeautyParamProgress(progress: Float) {
        curEditParamState.value?.let { item ->
            BeautyLog.logDebug(TAG, "[changeCurEditFaceBeautyParamProgress] edit to progress:$progress, pre:${item.curPercent}")
            // An equal progress is skipped, so repeated seek bar values do not rewrite the item.
            if (progress != item.curPercent) {
                item.setCurPercent(progress)
            }
        }
    }

    suspend fun updateCurEditEffectItem(item: EditEffectItem) {
        // A StateFlow emits only distinct values, so selecting the item already held does not
        // notify collectors again.
        curEditParamState.emit(item)
        // If the part-light state is null, only the local selection changes.
        beautyComponent.partLightEffectState.value?.updateEditEffectItem(item)
        BeautyLog.logInfo(TAG, "[updateCurEditEffectItem] param=$item")
    }

    init {
        BeautyLog.logInfo(TAG, "init intelligentFaceEffect:${intelligentFaceEffect}")
        if (intelligentFaceEffect != null) {
            val info = effectRenderer?.effectInfo
            collectChange(info, intelligentFaceEffect)
        }
    }

    /**
     * info is taken once at init and is logged unchanged with every later parameter update.
     */
    private fun collectChange(info: EffectInfo?, faceEffect: FaceEffect) {
        viewModelScope.launch {
            faceEffect.paramsFlow.collect {
                BeautyLog.logInfo(TAG, "[collectChange] info:$info, param:$it")
            }
        }
    }

    companion object {
        private const val TAG = "IntelligentAdjustViewModel"
    }
}
