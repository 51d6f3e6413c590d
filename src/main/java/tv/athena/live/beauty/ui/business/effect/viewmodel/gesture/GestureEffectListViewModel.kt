/*
 * Applies server effects to one gesture slot, identified by gestureId, in the shared gesture
 * effect manager. curGestureFlow follows that slot's GestureState in the manager's list.
 * applyEffect downloads and loads the portrait pack, and optionally a landscape pack. It then
 * builds a new GestureState and publishes an updated list through updateGestureEffects. Reapplying
 * the effect already on the slot skips the download and reapplies the current state.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.gesture

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.bean.NamePolicy
import tv.athena.live.beauty.core.bean.PackSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.utils.mapSharedIn
import tv.athena.live.beauty.utils.mapToStateFlow
import unnamed.ApiResult
import unnamed.BeautyEnvironment
import unnamed.BeautyLog
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.EffectItem
import unnamed.EffectPaths
import unnamed.EffectUtils
import unnamed.GestureState
import unnamed.handleMemberRights

/**
 *  fun: 手势道具的专属数据逻辑处理
 */
internal class GestureEffectListViewModel(
    val gestureId: Int,
    val env: BeautyEnvironment,
    val gestureComponent: GestureComponentViewModel
) : ViewModel() {

    val resourceLoader = LoadEffectUtils

    //当前的手势对象
    val curGestureFlow = gestureComponent.effectManagerFlow.value?.effectListFlow?.mapSharedIn(viewModelScope) { list ->
        list?.firstOrNull { it.gestureId == gestureId }
    }?.mapToStateFlow(
        gestureComponent.effectManagerFlow.value?.effectListFlow?.value?.firstOrNull {
            // The manager is read once at construction, so if it is null then, curGestureFlow
            // stays null; otherwise the initial value comes from the list snapshot so it is
            // correct before the shared flow emits.
            gestureId == it.gestureId
        }
    )

    /**
     * The gesture groups the provider offers, each effect marked selected when it is the one on
     * this slot; a missing list is read as empty.
     */
    val allDataFlow: Flow<List<EffectGroup>> =
        combine(env.provider.getGestureFlow(), curGestureFlow ?: flowOf(null)) { groups, cur ->
            groups.orEmpty().onEach { group -> group.emoticonsList.forEach { it.selected = it.id == cur?.effectId } }
        }

    /**
     * A tapped gesture is applied on this slot; a member-rights gesture only when the panel's
     * click interceptor lets it through.
     */
    fun selectItem(item: EffectItem, position: Int) {
        viewModelScope.launch {
            if (env.handleMemberRights(PanelItemPanelType.Gesture, PanelItemActionType.ApplyEffect, item.effect)) {
                val result = applyEffect(item.effect, item.effect.getClickTip())
                BeautyLog.logInfo(TAG, "[selectItem] position=$position, result=$result")
            }
        }
    }

    suspend fun applyEffect(effect: ServerEffect, debugPath: String): ApiResult<Unit> {
        val effectCacheType = CacheDir.GestureCache
        BeautyLog.logDebug(TAG, "[applyEffect] gestureId=$gestureId , effect=$effect")
        // The download path runs only for a different effect id; for the same id the current state
        // is handed to applyGestureEffect and success returns without touching the list.
        var portraitDir = if (effect.id != curGestureFlow?.value?.effectId) resourceLoader.downAndLoadEffectFile(
            effectCacheType, EffectConverter.convert(effect),
            env.store.getVideoEffectService(), env.config.fileDownloadProvider!!,
        ) else {
            BeautyLog.logDebug(TAG, "[applyEffect] same effect return")
            gestureComponent.effectManagerFlow.value?.notifyAddGesture(curGestureFlow?.value)
            return ApiResult.Success(Unit)
        }
        // Only a missing portrait pack fails the call.
        if (portraitDir == null) return ApiResult.Failure(errorMessage = "资源加载出错~")
        //横屏特效加载
        var landscapeLocalDir = ""
        // A landscape pack is tried only when the effect resource is valid for this id and either
        // useType is 1 or url2 is set.
        if (EffectUtils.isSupportLandscape(
                env.provider,
                effect.id
            ) && (effect.useType == 1 || !TextUtils.isEmpty(effect.url2))
        ) {
            val secondaryEffectFile = EffectConverter.convertWithPolicy(
                effect, PackSource.SECONDARY,
                NamePolicy.LANDSCAPE_SUFFIX
            )
            val secondaryLandscapeDir =
                resourceLoader.downAndLoadEffectFile(
                    effectCacheType, secondaryEffectFile,
                    env.store.getVideoEffectService(),
                    env.config.fileDownloadProvider!!
                )
            // A failed landscape download is not an error: landscapeLocalDir stays empty and the
            // effect is applied portrait-only.
            if (secondaryLandscapeDir != null) {
                landscapeLocalDir = EffectPaths.getResourcePath(
                    effectCacheType,
                    effect.id.toString(), secondaryEffectFile.policyName,
                    secondaryEffectFile.md5, effect.useType
                )
                BeautyLog.logDebug(TAG, "[$TAG] [applyEffect] landscapeLocalDir = $landscapeLocalDir")
            }
        }

        val gestureEffect = GestureState(
            effect.id,
            effect.name,
            gestureId,
            portraitDir.firstOrNull()?.filePath,
            EffectPaths.getResourcePath(
                effectCacheType,
                effect.id.toString(), effect.name,
                effect.md5, effect.useType
            ),
            debugPath,
            landscapeLocalDir,
        )
        // Built as a copy of the manager's current list, so the published list is a new instance.
        val newList = ArrayList<GestureState>()
        newList.addAll(gestureComponent.effectManagerFlow.value?.effectListFlow?.value ?: emptyList())

        //取消之前的手势道具
        newList.removeAll {
            // Matches entries already on this slot and entries using the same effect id, so the
            // new state does not sit beside an older one for either.
            it.gestureId == gestureId || it.effectId == effect.id
        }
        BeautyLog.logDebug(TAG, "[applyEffect] add new gestureId=$gestureId, effect=$effect")
        newList.add(gestureEffect)
        gestureComponent.effectManagerFlow.value?.updateGestureEffectList(newList)
        BeautyLog.logDebug(TAG, "[$TAG] [applyEffect] gestureEffect = $gestureEffect")
        return ApiResult.Success(Unit)
    }

    /** Makes the view model of the slot of the first gesture group (index 0), the one the list shows. */
    class Factory(
        private val host: BeautyEnvironment,
        private val component: GestureComponentViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GestureEffectListViewModel(0, host, component) as T
    }

    companion object {
        private const val TAG = "GestureEffectListViewModel"
    }
}
