/*
 * Applies style-up effects to the style slot of the repository in
 * beautyComponent.filterEffectState, in the same way the filter view model treats the common slot.
 * applyEffect resets for the original effect, does nothing when the id is already shown, reuses a
 * cached ExtendedEffect after clearing its overrides, or loads a new one through loadFilterEffect.
 * Only applyEffect changes state, and any null repository makes the update a no-op.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.styleup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.loadFilterEffect
import tv.athena.live.beauty.utils.flatMapState
import unnamed.ApiResult
import unnamed.BeautyEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectDefaults
import unnamed.EffectItem

class StyleUpEffectViewModel(
    val services: BeautyManager,
    private val beautyComponent: BeautyComponentViewModel
) : ViewModel() {

    /**
     * Tracks the current repository's styleEffectState, seeded from the repository present at
     * construction; used only for the same-id check.
     */
    private val curStyleUpEffect = beautyComponent.filterEffectState.flatMapState(
        viewModelScope,
        initialValue = beautyComponent.filterEffectState.value?.styleEffectState?.value,
        sourceSelector = { it?.styleEffectState }
    )
    /**
     * Keyed by effect.id.toString(); holds any ExtendedEffect subtype.
     */
    private val effectsById = mutableMapOf<String, BeautyEffect.ExtendedEffect>()

    suspend fun applyEffect(effect: ServerEffect): ApiResult<Unit> {
        BeautyLog.logInfo(mTag, "[applyEffect] effect=${effect}")
        return when {
            EffectDefaults.isNoneEffect(effect) -> {
                beautyComponent.filterEffectState.value?.updateStyleFilterEffect(null)
                ApiResult.Success(Unit)
            }
            // Reapplying the id already in the style slot returns success without touching the
            // repository.
            effect.id == curStyleUpEffect.value?.effectId -> {
                ApiResult.Success(Unit)
            }
            else -> {
                val id = effect.id.toString()
                val effectCache = effectsById[id]
                when {
                    effectCache != null -> {
                        // 直接应用已应用过的effect
                        beautyComponent.filterEffectState.value?.apply {
                            // Overrides are cleared per subtype before reuse. A FilterUpEffect
                            // also holds a secondaryOverride, and other subtypes are passed on
                            // unchanged.
                            when (effectCache) {
                                is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                                    effectCache.overrideValue = null
                                }
                                is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                                    effectCache.secondaryOverride = null
                                    effectCache.overrideValue = null
                                }
                                else -> {}
                            }
                            updateStyleFilterEffect(effectCache)
                        }
                        ApiResult.Success(Unit)
                    }
                    else -> {
                        val res = applyNewEffect(effect)
                        if (res) {
                            ApiResult.Success(Unit)
                        } else ApiResult.Failure(errorMessage = "资源加载出错~")
                    }
                }
            }
        }
    }

    // 首次使用了都没有缓存，或者状态不对，需要重新应用
    private suspend fun applyNewEffect(effect: ServerEffect): Boolean {
        // A null result means the resource could not be loaded. applyEffect then returns Failure
        // and the style slot keeps its previous effect.
        val effectBusiness = loadFilterEffect(
            effect = effect,
            effectService = services.store.getVideoEffectService(),
            downloadProvider = services.config.fileDownloadProvider!!
        )
        if (effectBusiness != null) {
            // Returns true even when no repository is present, because only the loaded effect is
            // checked.
            beautyComponent.filterEffectState.value?.updateStyleFilterEffect(effectBusiness)
            return true
        }
        return false
    }

    /** The style effects the provider offers, as list items for the style-up page. */
    val styleItems = services.provider.getStyleFlow().map { list -> list.orEmpty().map { EffectItem(it) } }

    /**
     * The style-up list's scroll offset, kept in the panel cache's summary section (the face-adjust
     * list uses its settings section and the filter list its info section).
     */
    fun getScrollPosition(): Int = beautyComponent.effectCacheHolder?.getState()?.summary?.index ?: 0

    fun notifyScroll(offset: Int) {
        beautyComponent.effectCacheHolder?.let {
            BeautyLog.logDebug("BeautyPanelDialogCache", "[setStyleUpScroll] scroll$offset")
            it.getState().summary.index = offset
        }
    }

    /** A tapped style item is applied to the style slot. */
    fun notifyStyleUpItemClick(item: EffectItem) {
        viewModelScope.launch { applyEffect(item.effect) }
    }

    /** The "none" tile clears the style slot. */
    fun notifyStyleUpTitleClick() {
        viewModelScope.launch { applyEffect(EffectDefaults.emptyEffect()) }
    }

    fun checkCanNotUseEffect() {

        viewModelScope.launch {
        }

    }

    companion object {
        private const val mTag = "StyleUpEffectViewModel"
    }
}
