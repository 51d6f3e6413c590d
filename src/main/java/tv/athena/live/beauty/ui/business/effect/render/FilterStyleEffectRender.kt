/*
 * Drives two video-effect renders from filter state flows. One is a single-effect render for the
 * common filter. The other is a multi-effect render shared by filter-up and makeup styles.
 * Collectors launched at construction watch derived flows, and on each change they either tear the
 * current render down, build a new one through the createRender overloads, or only push a new
 * intensity through onFilterValueChange. The RenderInfo last built for each render is kept in a
 * state flow, and its effectId picks the path. Default intensities come from the created
 * EffectInfo unless makeUpValues caches a value for the effect id, and they are written back into
 * the effect.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.newui.utils.EffectDataSourceHolder
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import unnamed.BeautyEffect
import unnamed.BeautyLog
import unnamed.LogUtil
import unnamed.RenderParams
import unnamed.EffectRenderSupport

/**
 * All collectors run in scope and nothing here cancels them, so their lifetime is the scope's.
 * makeUpValues is read only for cached values keyed by effect id.
 */
class FilterStyleEffectRender constructor(
    val scope: CoroutineScope,
    private val effectService: IVideoEffectService,
    private val config: FilterEffectRepository,
    private val makeUpValues: StateFlow<EffectDataSourceHolder?>
) {
    /**
     * Created on the first common effect and kept afterwards. Later effects call destroyEffect on
     * it and reuse it; the field is never reset to null.
     */
    internal var commonEffectRender: IVideoEffectRender? = null
    /**
     * Created by the first filter-up or makeup effect. After that both kinds share this one
     * object: it is renamed and its render ids are trimmed when the style changes.
     */
    internal var styleEffectRender: IMultiVideoEffectRender? = null
    private val commonFilterValue = config.commonEffectState
    private val styleUpFilterValue = config.styleEffectState
    /**
     * Projections of the repository states. The collectors below react only when the projected
     * field changes, not on every repository update.
     */
    // The common filter is also passed on each time its value moves (updateValue), since the
    // same effect object in the state does not emit again.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val mCurCommonFilterValue = commonFilterValue.flatMapLatest { it?.latestValue?.map { _ -> it } ?: flowOf(null) }
    // Likewise the style filter-up or makeup effect each time its value moves.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val mCurStyleUpFilterValue = styleUpFilterValue.flatMapLatest {
        when (it) {
            is BeautyEffect.ExtendedEffect.FilterUpEffect -> it.latestValue
            is BeautyEffect.ExtendedEffect.MakeUpEffectList -> it.latestValue
            null -> flowOf(null)
        }.map { _ -> it }
    }

    /**
     * Holds the description of the last successful creation, and null when nothing is rendered. A
     * failed creation leaves the previous value in place.
     */
    private val mCommonRenderInfo = MutableStateFlow<RenderInfo?>(null)
    private val mStyleRenderInfo = MutableStateFlow<RenderInfo?>(null)

    /**
     * These are the same flow instances the collectors compare against, so any write through them
     * also changes which branch the next update takes.
     */
    val commonRenderInfoFlow: MutableStateFlow<RenderInfo?> = mCommonRenderInfo
    val styleRenderInfoFlow: MutableStateFlow<RenderInfo?> = mStyleRenderInfo

    init {
        scope.launch {
            // Three-way choice for each change. A reset effect (id 0 with a reset file) destroys
            // only if something is rendered. A different id, or no render, creates. The same id
            // only updates intensity. Example: id 12 is rendered and the new value is id 12 with
            // filterValue 0.6, so onFilterValueChange gets 0.6; a new id of 15 calls createRender
            // instead.
            mCurCommonFilterValue.collectForResume { (prev, new) ->
                BeautyLog.logInfo("FilterStyleEffectRender", "updateCommonFilterEffect: prev=$prev, new=$new ")
                // A null value is the reset effect, so clearing the state goes through the
                // destroy branch.
                val commonEffect = new
                val renderInfo = mCommonRenderInfo.value
                if (commonEffect == null) {
                    if (renderInfo != null) {
                        BeautyLog.logInfo("updateCommonFilterEffect", "[destroyCommonEffect]  curRenderInfo=$renderInfo")
                        commonEffectRender?.destroyEffect()
                        // Clearing the info makes the next non-reset value take the create branch,
                        // even if it carries the same id as before.
                        mCommonRenderInfo.value = null
                    }
                } else if (renderInfo == null || commonEffect.effectId != renderInfo.effectId) {
                    createRender(commonEffect)
                } else {
                    val filterType = renderInfo.filterType
                    val filterValue = commonEffect.value
                    BeautyLog.logInfo(
                        "FilterStyleEffectRender",
                        StringBuilder().append("[onFilterValueChange] filterType=").append(filterType)
                            .append(",filterValue=").append(filterValue).toString()
                    )
                    onFilterValueChange(renderInfo, filterValue)
                }
            }

        }


        scope.launch {
            // Same three-way choice as the common filter. Here "empty" arrives as null (the view
            // model turns the empty style into null), and teardown removes every effect of the
            // multi render.
            mCurStyleUpFilterValue.collectForResume { (prev, new) ->
                BeautyLog.logInfo(
                    "FilterStyleEffectRender",
                    StringBuilder().append("updateStyleUpFilterEffect: prev=").append(prev).append(", new=")
                        .append(new).append(' ').toString()
                )
                val styleEffect = new
                val renderInfo = mStyleRenderInfo.value
                if (styleEffect == null) {
                    if (renderInfo != null) {
                        BeautyLog.logInfo("updateStyleUpFilterEffect", "[destroyStyleUpEffect]  curRenderInfo=$renderInfo")
                        styleEffectRender?.removeAllEffect()
                        mStyleRenderInfo.value = null
                    }
                } else if (renderInfo == null || styleEffect.effectId != renderInfo.effectId) {
                    // Goes through the dispatcher, which chooses the filter-up or makeup-list
                    // overload by the effect's runtime subtype.
                    createRender(styleEffect)
                } else {
                    val filterType = renderInfo.filterType
                    val filterValue = when (styleEffect) {
                        is BeautyEffect.ExtendedEffect.FilterUpEffect -> styleEffect.value
                        is BeautyEffect.ExtendedEffect.MakeUpEffectList -> styleEffect.value
                    }
                    BeautyLog.logInfo(
                        "FilterStyleEffectRender",
                        StringBuilder().append("[onFilterValueChange] filterType=").append(filterType)
                            .append(",filterValue=").append(filterValue).toString()
                    )
                    // "filter", "styleFilterUp" and "styleMakeUp" tags are handled there; any other
                    // tag falls into the branch that only logs.
                    onFilterValueChange(renderInfo, filterValue)
                }
            }

        }
    }

    /**
     * Inside each branch the smart cast selects the more specific overload, so these calls do not
     * recurse into this function.
     */
    suspend fun createRender(effect: BeautyEffect) {
        when (effect) {
            is BeautyEffect.CommonEffect -> {
                createRender(effect)
            }
            is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                createRender(effect)
            }
            is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                createRender(effect)
            }
        }
    }

    /**
     * Creates the common render on the first call; later calls clear its current effect first. The
     * new effect always goes on track 500.
     */
    suspend fun createRender(effect: BeautyEffect.CommonEffect) {
        BeautyLog.logInfo("FilterStyleEffectRender", "createRender: CommonEffect")
        if (commonEffectRender == null) {
            commonEffectRender = effectService.createEffectRender("Filter")
        } else {
            BeautyLog.logInfo("FilterStyleEffectRender", "[destroyCommonEffect]  curRenderInfo=${effect}")
            commonEffectRender?.destroyEffect()
        }

        val effectInfo = commonEffectRender?.let {
            EffectRenderSupport.createEffect(it, effect.filterEffectFile, RenderParams(500, true)) as EffectInfo?
        }
        // The cache is keyed by the effect id as a string, and a cached value beats the
        // config default. Example: mixed default 0.8 with cache 0.5 gives updateValue(0.5); with no
        // cache it gives 0.8.
        val cacheValue = makeUpValues.value?.getCachedValue(effect.effectId.toString())
        BeautyLog.logInfo(
            "FilterStyleEffectRender",
            "createRender: MakeUpEffect effectId:${effect.effectId}, cacheValue:$cacheValue"
        )
        val mixedConfig = effectInfo?.mixedConfig
        if (mixedConfig != null) {
            val floatValue = mixedConfig.defaultValue
            BeautyLog.logInfo("FilterStyleEffectRender", "createRender: update CommonEffect mixed default value :$floatValue")
            effect.updateValue(cacheValue?.value ?: floatValue)
        } else {
            // Fallback when there is no mixed config: the "Intensity" param of the first filter.
            // If that is missing, the effect's value is left unchanged.
            effectInfo?.filterList?.getOrNull(0)?.let {
                val value = it.filterParams.firstOrNull { data ->
                    data.name == "Intensity"
                }?.value
                if (value != null) {
                    BeautyLog.logInfo("FilterStyleEffectRender", "createRender: update CommonEffect filter default value :$value")
                    effect.updateValue(cacheValue?.value ?: value)
                }
            }
        }
        if (effectInfo != null) {
            // The "filter" tag and the single entry at index 0 are exactly what
            // onFilterValueChange reads later.
            this.mCommonRenderInfo.value = RenderInfo(
                effect.effectId,
                "filter",
                arrayListOf(
                    FilterEffectInfo(effect.filterEffectFile.index, effectInfo)
                )
            )
            BeautyLog.logInfo("FilterStyleEffectRender", "createRender: CommonEffect success , effectInfo = ${mCommonRenderInfo.value} ")
        } else {
            BeautyLog.logError("FilterStyleEffectRender", "createRender: CommonEffect fail , effectInfo is null ")
        }
    }

    /**
     * Uses two slots of the multi render: the first render id for the filter part on track 500,
     * and the second for the makeup part on track 400.
     */
    suspend fun createRender(filterUp: BeautyEffect.ExtendedEffect.FilterUpEffect) {
        BeautyLog.logInfo("FilterStyleEffectRender", "createRender: FilterUpEffect")
        var filterRenderId: String? = null
        var styleRenderId: String? = null
        if (styleEffectRender == null) {
            styleEffectRender = effectService.createMultiEffectRender("\u98ce\u683c\u5986")
        } else {
            val allRenderIds = styleEffectRender?.getRenderIds() ?: emptyList()
            // Keeps the first two ids and removes the rest. Example: ids [a, b, c, d] reuse a and
            // b and remove c and d. With only [a], the filter reuses a and styleRenderId stays
            // null.
            val (targetRenderIds, otherRenderIds) = allRenderIds.take(2).toList() to allRenderIds.drop(2).toList()
            otherRenderIds.forEach { id ->
                styleEffectRender?.removeEffect(id)
            }
            filterRenderId = targetRenderIds.getOrNull(0)
            styleRenderId = targetRenderIds.getOrNull(1)
            // Renaming is needed only on reuse; a freshly created render gets the name at
            // creation.
            styleEffectRender?.updateRenderName("\u98ce\u683c\u5986")
        }

        val filterEffectInfo = styleEffectRender?.let {
            EffectRenderSupport.addOrUpdateEffect(it, filterRenderId, filterUp.filterEffectFile, RenderParams(500, true)) as EffectInfo?
        }
        // One cached entry serves both parts: value for the filter part and transparency for
        // the makeup part.
        val cacheValue = makeUpValues.value?.getCachedValue(filterUp.effectId.toString())
        BeautyLog.logInfo(
            "FilterStyleEffectRender",
            "createRender: FilterUpEffect effectId:${filterUp.effectId}, " +
                    "cacheValue:$cacheValue, " +
                    "existFilterRenderId=${filterRenderId}, " +
                    "existStyleRenderId=${styleRenderId}"
        )
        val mixedConfig = filterEffectInfo?.mixedConfig
        if (mixedConfig != null) {
            val floatValue = mixedConfig.defaultValue
            BeautyLog.logInfo(
                "FilterStyleEffectRender",
                "createRender: update FilterEffect filter mixed default value :$floatValue"
            )
            val taskDefaultValue = cacheValue?.value ?: floatValue
            filterUp.updateValue(taskDefaultValue)
        } else {
            filterEffectInfo?.filterList?.getOrNull(0)?.let {
                val value = it.filterParams.firstOrNull { data ->
                    data.name == "Intensity"
                }?.value
                if (value != null) {
                    BeautyLog.logInfo("FilterStyleEffectRender", "createRender: update FilterEffect filter default value :$value")
                    filterUp.updateValue(cacheValue?.value ?: value)
                }
            }
        }

        val makeUpEffectInfo = styleEffectRender?.let {
            EffectRenderSupport.addOrUpdateEffect(it, styleRenderId, filterUp.makeUpEffectFile, RenderParams(400, true)) as EffectInfo?
        }
        // The makeup default is applied only when secondaryOverride is null, and unlike the filter
        // part it has no "Intensity" fallback.
        val makeUpMixedConfig = makeUpEffectInfo?.mixedConfig
        if (makeUpMixedConfig != null) {
            var floatValue = makeUpMixedConfig.defaultValue
            if (filterUp.secondaryOverride == null) {
                BeautyLog.logInfo(
                    "FilterStyleEffectRender",
                    "createRender: update FilterUpEffect  makeUp  default value :$floatValue"
                )
                floatValue = cacheValue?.transparency ?: floatValue
                // defaultValueFlow is replaced only while it still equals the old defaultValue.
                // Example: defaultValue 0.3, flow 0.3, new default 0.7 gives flow 0.7. If the flow
                // held 0.5 it stays 0.5, while defaultValue still becomes 0.7.
                val oldValue = filterUp.defaultValueFlow
                filterUp.secondaryDefaultValueFlow.value = floatValue
                if (
                    filterUp.secondaryOverride == null &&
                    oldValue.value == filterUp.defaultValue
                ) {
                    oldValue.value = floatValue
                }
                filterUp.defaultValue = floatValue
            }
        }

        // Both parts must exist to record the render. On failure the ids have already been trimmed
        // and updated, but the recorded info is not changed.
        if (filterEffectInfo != null && makeUpEffectInfo != null) {
            this.mStyleRenderInfo.value = RenderInfo(
                filterUp.effectId,
                "styleFilterUp",
                arrayListOf(
                    FilterEffectInfo(filterUp.filterEffectFile.index, filterEffectInfo),
                    FilterEffectInfo(filterUp.makeUpEffectFile.index, makeUpEffectInfo)
                )
            )
            BeautyLog.logInfo(
                "FilterStyleEffectRender",
                "createRender: StyleUpEffect.FilterUpEffect success , effectInfo = ${mStyleRenderInfo.value} "
            )
        } else {
            BeautyLog.logError(
                "FilterStyleEffectRender",
                "createRender: StyleUpEffect.FilterUpEffect fail , effectInfo is null " +
                        " filterEffectInfo=${filterEffectInfo} ,makeUpEffectInfo=${makeUpEffectInfo} "
            )
        }
    }

    /**
     * Keeps only the first render id, and every file in the list is passed that same id.
     */
    suspend fun createRender(makeUp: BeautyEffect.ExtendedEffect.MakeUpEffectList) {
        BeautyLog.logInfo("FilterStyleEffectRender", "createRender: MakeUpEffect")

        var styleRenderId: String? = null
        if (styleEffectRender == null) {
            styleEffectRender = effectService.createMultiEffectRender("\u7f8e\u5986")
        } else {
            val allRenderIds = styleEffectRender?.getRenderIds() ?: emptyList()
            val (targetRenderIds, otherRenderIds) = allRenderIds.take(1).toList() to allRenderIds.drop(1).toList()
            otherRenderIds.forEach { id ->
                styleEffectRender?.removeEffect(id)
            }
            styleRenderId = targetRenderIds.getOrNull(0)
            styleEffectRender?.updateRenderName("\u7f8e\u5986")
        }
        val cacheValue = makeUpValues.value?.getCachedValue(makeUp.effectId.toString())
        BeautyLog.logInfo(
            "FilterStyleEffectRender",
            "createRender: MakeUpEffect effectId:${makeUp.effectId}, " +
                    "cacheValue:$cacheValue, " +
                    "existStyleRenderId=${styleRenderId}"
        )
        // Each file that creates successfully writes its default through makeUp.updateValue, so the
        // last file with a default decides the value. Files that fail are simply left out of the
        // list.
        val renderInfoList = arrayListOf<FilterEffectInfo>()
        makeUp.effectFileList.forEach { file ->
            (styleEffectRender?.let {
                EffectRenderSupport.addOrUpdateEffect(it, styleRenderId, file, RenderParams(400, true)) as EffectInfo?
            })?.let {effectInfo ->
                val mixedConfig = effectInfo.mixedConfig
                if (mixedConfig != null) {
                    var floatValue = mixedConfig.defaultValue
                    BeautyLog.logInfo("FilterStyleEffectRender", "createRender: update MakeUpEffect filter mixed default value :$floatValue")
                    floatValue = cacheValue?.transparency ?: floatValue
                    makeUp.updateValue(floatValue)
                } else {
                    effectInfo.filterList.getOrNull(0)?.let {
                        val makeUpValue = it.filterParams.firstOrNull { data ->
                            data.name == "Intensity"
                        }?.value
                        if (makeUpValue != null) {
                            BeautyLog.logInfo("FilterStyleEffectRender", "createRender: update MakeUpEffect filter default value :$makeUpValue")
                            makeUp.updateValue(cacheValue?.transparency ?: makeUpValue)
                        }
                    }
                }
                renderInfoList.add(
                    FilterEffectInfo(
                        file.index,
                        effectInfo
                    )
                )
            }
        }
        // Creation counts as successful if at least one file produced an EffectInfo.
        if (renderInfoList.isNotEmpty()) {
            this.mStyleRenderInfo.value = RenderInfo(
                makeUp.effectId,
                "styleMakeUp",
                effectInfoList = renderInfoList
            )
            BeautyLog.logInfo(
                "FilterStyleEffectRender",
                "createRender: MakeUpEffect success , configFileSize=${makeUp.effectFileList.size}" +
                        " , effectInfo =${mStyleRenderInfo.value} "
            )
        } else {
            BeautyLog.logError("FilterStyleEffectRender", "createRender: MakeUpEffect fail , renderInfoList is empty")
        }
    }

    /**
     * The multi render receives hold from both this and holdOnStyleUp; the component calls them
     * when it holds or releases its renders.
     */
    fun holdOn(hold: Boolean) {
        LogUtil.logHoldOn("[FilterStyleEffectRender] [holdOn] ", "FilterStyleEffectRender", hold)
        commonEffectRender?.holdOn(hold)
        styleEffectRender?.holdOnAll(hold)
    }

    fun holdOnStyleUp(hold: Boolean) {
        BeautyLog.logInfo(
            "FilterStyleEffectRender",
            "[holdOnStyleUpEffectRender] [holdOn] $hold mStyleUpEffectApi=$styleEffectRender"
        )
        styleEffectRender?.holdOnAll(hold)
    }

    /**
     * Applies a new intensity without rebuilding. Only entry 0 is touched, so a filter-up's makeup
     * part keeps its value.
     */
    private fun onFilterValueChange(renderInfo: RenderInfo, filterValue: Float) {
        val filterType = renderInfo.filterType
        val effectInfoList = renderInfo.effectInfoList
        when (filterType) {
            "filter" -> {
                BeautyLog.logInfo(
                    "FilterStyleEffectRender",
                    "[onFilterValueChange] set EffectType.FILTER filter value=$filterValue"
                )
                val filterEffectInfo = effectInfoList.getOrNull(0)
                if (filterEffectInfo != null) {
                    // The parameter kind matches how createRender read the default: the mixed
                    // param when a mixed config exists, otherwise "Intensity" of filter 0.
                    if (filterEffectInfo.effectInfo.mixedConfig != null) {
                        commonEffectRender?.setMixedParam(filterValue, null)
                    } else {
                        commonEffectRender?.setFilterParam(
                            0,
                            "Intensity",
                            filterValue,
                            null
                        )
                    }
                }

            }
            "styleFilterUp", "styleMakeUp" -> {
                BeautyLog.logInfo(
                    "FilterStyleEffectRender",
                    "[onFilterValueChange] set EffectType.STYLE_FILTER_UP filter value=$filterValue"
                )
                val filterEffectInfo = effectInfoList.getOrNull(0)
                if (filterEffectInfo != null) {
                    val effectInfo = filterEffectInfo.effectInfo
                    if (effectInfo.mixedConfig != null) {
                        // The multi render needs the renderId stored in the EffectInfo to address
                        // the filter slot.
                        styleEffectRender?.setMixedParam(effectInfo.renderId, filterValue, null)
                    } else {
                        styleEffectRender?.setFilterParam(
                            effectInfo.renderId,
                            0,
                            "Intensity",
                            filterValue,
                            null
                        )
                    }
                }
            }
            else -> {
                BeautyLog.logError(
                    "FilterStyleEffectRender", "[onFilterValueChange] error, type is wrong[${renderInfo.filterType}], renderInfo=${renderInfo} "
                )
            }
        }

    }

    /**
     * effectId drives the rebuild decision and filterType selects the branch in
     * onFilterValueChange. Data-class equality covers all three fields, and a state flow does not
     * emit when an equal value is set.
     */
    data class RenderInfo(
        val effectId: Int,
        val filterType: String,
        val effectInfoList: List<FilterEffectInfo>
    ) {
        /**
         * Prints only the type and list size; effectId and the infos do not appear in logs.
         */
        override fun toString(): String =
            "RenderInfo(filterType='$filterType', effectInfoListSize=${effectInfoList.size})"
    }

    /**
     * effectType holds the config file's index, not a render id.
     */
    data class FilterEffectInfo(
        val effectType: Int,
        val effectInfo: EffectInfo
    )

    class Marker {}


}

/**
 * Collects this flow, handing each value to [action] together with the value before it (null for
 * the first one).
 */
private suspend fun <T> Flow<T>.collectForResume(action: suspend (Pair<T?, T>) -> Unit) {
    var previous: T? = null
    collect { current ->
        action(previous to current)
        previous = current
    }
}
