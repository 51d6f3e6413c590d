/*
 * Keeps two state slots, the applied common filter and the applied style filter, and treats a
 * common filter and a style FilterUpEffect as mutually exclusive. Each update method logs the
 * outgoing effect's use time, clears the other slot where needed, restores slider values and swaps
 * its slot. Every swap reports a cancel for the old effect and an apply for the new one. The
 * suspend prepare methods find a server entry by id, load it into a concrete effect, pin its
 * slider values and pass it to the matching update method.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.ui.business.effect.data.loadCommonEffect
import tv.athena.live.beauty.ui.business.effect.data.loadFilterEffect
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.utils.EffectDataSourceHolder

import unnamed.ApiResult
import unnamed.BeautyEffect.CommonEffect
import unnamed.BeautyEffect.ExtendedEffect
import unnamed.BeautyEffect.ExtendedEffect.FilterUpEffect
import unnamed.BeautyEffect.ExtendedEffect.MakeUpEffectList
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BeautyReportUtils

class FilterEffectRepository(
    private val host: BeautyManager,
    scope: CoroutineScope,
    private val effectFlow: StateFlow<EffectDataSourceHolder?>,
    val statistics: BeautyStatisticsReport?
) {

    companion object {
        private const val TAG = "FilterEffectRepository"
    }

    /**
     * Holds the server effect lists: progressFlow is searched for style effects and displayState
     * for common ones.
     */
    private val serverEffects = host.store.coreData
    private val videoEffectService = host.store.videoEffectService
    private val fileDownloadProvider = host.store.liveBeautyConfig.fileDownloadProvider

    /**
     * These slots are written only through the two update methods, which keep the statistics
     * reports paired.
     */
    val commonEffectState = MutableStateFlow<CommonEffect?>(null)
    val styleEffectState = MutableStateFlow<ExtendedEffect?>(null)

    fun updateCommonFilterEffect(
        effect: CommonEffect?,
        lastParamValue: Float?
    ): ApiResult<Unit> {
        BeautyLog.logInfo(TAG, "[updateCommonFilterEffect] effect=${effect}, lastParamValue=${lastParamValue}")

        //素材使用时间上报
        commonEffectState.value?.let {
            BeautyLog.logInfo(TAG, "[updateCommonFilterEffect] cacheEffectUseTime, mCurCommonFilterEffect:${it}")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.effectId)
        }

        //取消混能level 0
        styleEffectState.value?.let {
            if (it is FilterUpEffect) {
                updateStyleFilterEffect(null)
            }
        }

        //取消之前使用的素材
        commonEffectState.value?.let {
            BeautyReportUtils.reportEffectCancel(it, statistics, isFilterOrMakeupBack = false)
        }

        //更新素材
        effect?.let {
            val ovoId = it.effectId
            BeautyLog.logInfo(TAG, "[updateCommonFilterEffect] cacheEffectUseTime, effect:${it}")
            //素材使用时间上报
            LiveBeautyCacheHelper.cacheEffectUseTime(ovoId)
            //找出缓存数据
            val paramValue = lastParamValue
                ?: effectFlow.value?.getCachedValue(ovoId.toString())?.value
            BeautyLog.logInfo(TAG, "[updateCommonFilterEffect] ovoId:${ovoId}, paramValue:${paramValue}")
            paramValue?.let {
                effect.displayValue.value = paramValue
            }
        }

        // The slot is set after the cancel report for the old effect and before the apply report,
        // so each report refers to the right effect.
        commonEffectState.value = effect

        //上报使用素材
        commonEffectState.value?.let {
            BeautyReportUtils.reportEffectApply2(it, statistics)
        }

        // Every path returns Success, including a null effect, which only clears the slot.
        return ApiResult.Success(Unit)
    }

    fun updateStyleFilterEffect(effect: ExtendedEffect?) {
        BeautyLog.logInfo(TAG, "[updateStyleFilterEffect] effect=${effect}")

        //素材使用时间上报
        styleEffectState.value?.let {
            BeautyLog.logInfo(TAG, "[updateStyleFilterEffect] cacheEffectUseTime, mCurStyleFilterEffect:${it}")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.effectId)
        }
        if (effect != null) {
            val ovoId = effect.effectId
            //素材使用时间上报
            BeautyLog.logInfo(TAG, "[updateStyleFilterEffect] cacheEffectUseTime, effect:${effect}")
            LiveBeautyCacheHelper.cacheEffectUseTime(ovoId)
            //找出缓存数据
            val cacheValue = effectFlow.value?.getCachedValue(ovoId.toString())
            BeautyLog.logInfo(TAG, "[updateStyleFilterEffect] ovoId:${ovoId}, cacheValue:${cacheValue}")

            // For a FilterUpEffect, an override set by prepareFilterEffect wins over the cache,
            // and the secondary slider goes into defaultValueFlow. A MakeUpEffectList reads the
            // cached transparency, not value. Any other ExtendedEffect keeps its own values.
            when (effect) {
                is FilterUpEffect -> {
                    effect.overrideValue?.let {
                        effect.displayValue.value = it
                    } ?: cacheValue?.value?.let {
                        effect.displayValue.value = it
                    }
                    effect.secondaryOverride?.let {
                        effect.defaultValueFlow.value = it
                    } ?: cacheValue?.transparency?.let {
                        effect.defaultValueFlow.value = it
                    }
                }
                is MakeUpEffectList -> {
                    effect.overrideValue?.let {
                        effect.displayValue.value = it
                    } ?: cacheValue?.transparency?.let {
                        effect.displayValue.value = it
                    }
                }
            }
        }

        //取消common素材
        effect?.let {
            if (it is FilterUpEffect) {
                updateCommonFilterEffect(null, null)
            }
        }

        //清空之前使用的素材
        styleEffectState.value?.let {
            BeautyReportUtils.reportEffectCancel(it, statistics, isFilterOrMakeupBack = false)
        }

        styleEffectState.value = effect

        //上报使用素材
        styleEffectState.value?.let {
            BeautyReportUtils.reportEffectApply2(it, statistics)
        }
    }

    /**
     * Returns with only an error log if the id is missing from progressFlow or does not load as a
     * MakeUpEffectList. Setting overrideValue makes updateStyleFilterEffect use the given value
     * instead of the cache.
     */
    suspend fun prepareMakeUpEffect(effectId: Int, value: Float) {
        val effect = (serverEffects.getStyleFlow().value)?.find { it.id == effectId }
        if (effect == null) {
            BeautyLog.logError(TAG, "[prepareMakeUpEffect] find sever StyleUpEffect is null ")
            return
        }
        val newEffect = loadFilterEffect(effect, videoEffectService, fileDownloadProvider!!)
        if (newEffect == null || newEffect !is MakeUpEffectList) {
            BeautyLog.logError(TAG, "[prepareMakeUpEffect] loadStyleUpEffect is null ")
            return
        }
        newEffect.overrideValue = value
        newEffect.displayValue.value = value
        updateStyleFilterEffect(newEffect)
        // A makeup emoji is cleared only after the makeup is applied, and only if the effect
        // component exists and reports one.
        val effectApi = host.componentManager.getComponentApi(IInnerEffectComponentApi::class.java)
        val hasEmoji = effectApi?.hasMakeUpEmoji()
        BeautyLog.logInfo(TAG, "[checkCanNotUseEffect] hasMakeUpEmoji:${hasEmoji}")
        if (hasEmoji == true && effectApi != null) {
            effectApi.clearEmojiEffect()
        }
    }

    /**
     * isStyleUp picks both the source and the result type. When false, displayState is searched
     * and loaded as a CommonEffect, with value also passed as lastParamValue. When true,
     * progressFlow is searched and loaded as a FilterUpEffect, with both sliders pinned.
     */
    suspend fun prepareFilterEffect(effectId: Int, value: Float, secondaryValue: Float, isStyleUp: Boolean) {
        if (!isStyleUp) {
            val effect = (serverEffects.getFilterFlow().value)?.find { it.id == effectId }
            if (effect == null) {
                BeautyLog.logError(TAG, "[prepareFilterEffect] find sever CommonEffect is null ")
                return
            }
            val newEffect = loadCommonEffect(effect, videoEffectService, fileDownloadProvider!!)
            if (newEffect != null && newEffect is CommonEffect) {
                newEffect.overrideValue = value
                newEffect.displayValue.value = value //更新假数据
                updateCommonFilterEffect(newEffect, value)
            } else {
                BeautyLog.logError(TAG, "[prepareFilterEffect] loadCommonEffect is null ")
            }
        } else {
            val effect = (serverEffects.getStyleFlow().value)?.find { it.id == effectId }
            if (effect == null) {
                BeautyLog.logError(TAG, "[prepareFilterEffect] find sever StyleUpEffect is null ")
                return
            }
            val newEffect = loadFilterEffect(effect, videoEffectService, fileDownloadProvider!!)
            if (newEffect != null && newEffect is FilterUpEffect
            ) {
                newEffect.overrideValue = value
                newEffect.displayValue.value = value //更新假数据
                newEffect.secondaryOverride = secondaryValue
                newEffect.defaultValueFlow.value = secondaryValue //更新假数据
                updateStyleFilterEffect(newEffect)
            } else {
                BeautyLog.logError(TAG, "[prepareFilterEffect] loadStyleUpEffect is null ")
            }
        }
    }

}
