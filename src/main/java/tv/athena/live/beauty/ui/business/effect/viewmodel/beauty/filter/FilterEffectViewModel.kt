/*
 * Applies, switches and clears the common filter on the FilterEffectRepository held in
 * beautyComponent.filterEffectState, and checks whether a style-up filter blocks that choice. Two
 * derived states follow whichever repository is current: one mirrors its common effect and one its
 * style effect. applyFilterEffect picks a path: reset for the original effect, nothing for the id
 * already shown, reuse of a cached CommonEffect, or loading a config and building a new
 * CommonEffect. Every write goes through getCurrentEffect(), so while no repository is present
 * nothing changes, yet the original, same-id and cached paths still report success.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.filter

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.bean.EffectPack
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.utils.flatMapState
import unnamed.ApiResult
import unnamed.BeautyEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.EffectDefaults
import unnamed.EffectItem
import unnamed.EffectFile
import unnamed.ConfirmDialogConfig
import unnamed.EffectConverter
import unnamed.LogUtil
import unnamed.ResourceUtils
import unnamed.findLiveRepository

internal class FilterEffectViewModel(
    val services: BeautyManager,
    val beautyComponent: BeautyComponentViewModel
) : ViewModel() {

    private val businessUtils = LoadEffectUtils

    /**
     * Seeded from the repository present at construction; sourceSelector switches to the new
     * repository's commonEffectState whenever filterEffectState changes.
     */
    val curFilterEffect = beautyComponent.filterEffectState.flatMapState(
        viewModelScope,
        initialValue = getCurrentEffect()?.commonEffectState?.value,
        sourceSelector = { it?.commonEffectState }
    )

    /**
     * Read only by checkCanNotUseEffect, to see whether a style-up filter is active.
     */
    private val curStyleUpFilterEffect = beautyComponent.filterEffectState.flatMapState(
        viewModelScope,
        initialValue = getCurrentEffect()?.styleEffectState?.value,
        sourceSelector = { it?.styleEffectState }
    )

    /** The filters the provider offers, as list items for the filter page. */
    val filterItems = services.provider.getFilterFlow().map { list -> list.orEmpty().map { EffectItem(it) } }

    /** Position of the applied common filter among the provider's filters; -1 while none is. */
    fun selectedIndexFlow() = combine(services.provider.getFilterFlow(), curFilterEffect) { list, cur ->
        list.orEmpty().indexOfFirst { it.id == cur?.effectId }
    }

    /**
     * Keyed by the string form of effect.id, matching the lookup in applyFilterEffect.
     */
    private val effectsById = mutableMapOf<String, BeautyEffect.CommonEffect>()

    suspend fun applyFilterEffect(effect: ServerEffect): ApiResult<Unit> {
        BeautyLog.logInfo(mTag, "[applyFilterEffect] effect=${effect}")
        // Records the use time of the filter being left. This happens before any branch, so it
        // also runs when the same id is reapplied or the load fails.
        curFilterEffect.value?.run {
            BeautyLog.logInfo(mTag, "[applyFilterEffect] cacheEffectUseTime, curFilterEffect:$this")
            LiveBeautyCacheHelper.cacheEffectUseTime(effectId)
        }
        return when {
            // Checked before the id comparison, so choosing the original effect always clears both
            // arguments of the common filter slot.
            EffectDefaults.isNoneEffect(effect) -> {
                getCurrentEffect()?.updateCommonFilterEffect(null, null)
                ApiResult.Success(Unit)
            }
            // Same id as the filter now shown: success without reloading or re-setting anything.
            effect.id == curFilterEffect.value?.effectId -> {
                ApiResult.Success(Unit)
            }
            else -> {
                val id = effect.id.toString()
                val effectCache = effectsById[id]
                when {
                    effectCache != null -> {
                        // 直接应用已应用过的effect
                        getCurrentEffect()
                            ?.let {
                                // Drops any override stored on the cached object before it is
                                // reapplied.
                                effectCache.overrideValue = null
                                it.updateCommonFilterEffect(effectCache, null)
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
        val packEffect: EffectPack =
            EffectConverter.toEffectPack(effect)
        // A null config, for example after a failed download or parse in LoadEffectUtils, becomes
        // false and then ApiResult.Failure in applyFilterEffect.
        val config: EffectFile? = businessUtils.loadEffectConfigFile(
            cacheDir = CacheDir.FilterCache,
            pack = packEffect,
            service = services.store.getVideoEffectService(),
            provider = services.config.fileDownloadProvider!!
        )
        if (config == null) {
            return false
        }

        getCurrentEffect()?.updateCommonFilterEffect(
            BeautyEffect.CommonEffect(
                effectId = effect.id,
                name = effect.name,
                filterEffectFile = config
            ), null
        )

        return true
    }

    suspend fun checkCanNotUseEffect(manager: FragmentManager): Boolean {
        // With no live repository the method returns false, meaning the filter may be used and no
        // dialog is shown.
        if (services.findLiveRepository() == null) {
            return false
        }
        // Only a FilterUpEffect in the style slot blocks filters; other style effects or null fall
        // through to false.
        val isUseStyleUp = curStyleUpFilterEffect.value is BeautyEffect.ExtendedEffect.FilterUpEffect
        LogUtil.logBoolean("[checkCanNotUseEffect] isUseStyleUp:", mTag, isUseStyleUp)
        if (!isUseStyleUp) {
            return false
        }
        val dialogConfig = ConfirmDialogConfig(
            ResourceUtils.getString(R.string.beauty_alert_title)
        ).apply {
            message = ResourceUtils.getString(R.string.beauty_filter_not_use)
            cancelText = services.store.getResourceAdapter().getCantUseRefuseText()
            confirmText = ResourceUtils.getString(R.string.beauty_filter_use)
            // make sure the shared service is initialised before the context is read
            commonSingleService
            ResourceUtils.getContext()?.let {
                confirmColor = ContextCompat.getColor(
                    it,
                    R.color.beauty_confirm_tv_color_app
                )
            }
        }
        // The result is inverted. A confirm of true (the user agrees) returns false, so the filter
        // may be used, and a cancel returns true.
        val confirm = CommonDialogService.showConfirmDialog(manager, dialogConfig)
        return !confirm
    }

    fun clearEffect() {
        BeautyLog.logInfo(mTag, "[clearEffect]")
        // Reported as a click with a null effect and the label "none" before the slot is cleared.
        beautyComponent.statisticsReport?.reportFilterEffectClick(null, "none")
        getCurrentEffect()?.updateCommonFilterEffect(null, null)
    }

    /**
     * Null when the beauty component holds no filter repository; callers then skip the update.
     */
    private fun getCurrentEffect(): FilterEffectRepository? {
        return beautyComponent.filterEffectState.value
    }

    companion object {
        private const val mTag = "FilterEffectViewModel"
    }
}
