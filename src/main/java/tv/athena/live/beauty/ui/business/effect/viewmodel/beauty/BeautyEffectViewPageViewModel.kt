/*
 * Backs the beauty detail page. It mirrors the component's edit-item and filter states and writes
 * slider progress back into the matching skin, face, body, filter or makeup state. It also sends
 * progress reports. At construction it starts a coroutine that suspends until the effect config
 * status is finished and, when no live repository exists, until the effect-updating flag turns
 * false; only then is fetchingState set to true. Panel show changes go to the store both as a
 * timestamped event and as state, and hiding the panel clears the body warning tip.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.bean.PanelType
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.utils.FlowUtils
import tv.athena.live.beauty.utils.flatMapState
import unnamed.EditEffectItem
import unnamed.BeautyEffect
import unnamed.BeautyEffectParam
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BodyWarning
import unnamed.EffectParam
import unnamed.PanelShowState
import unnamed.findLiveRepository
import unnamed.hasLiveRepository
import unnamed.toReportValue

class BeautyEffectViewPageViewModel(
    val pageRepository: BeautyManager,
    val beautyComponent: BeautyComponentViewModel
) : ViewModel() {
    var lastId: Int? = null

    /**
     * 当前编辑的那个美颜
     */
    val curEditEffectItem: StateFlow<EditEffectItem?> = FlowUtils.flatMapLatestState(
        beautyComponent.editItemState, viewModelScope
    ) { it?.curEditEffectParam ?: MutableStateFlow(null) }

    /**
     * 请求拉取配置是否完成。
     */
    val fetchingState = MutableStateFlow(false)

    /**
     * This runs once per instance in viewModelScope, so the wait is cancelled if the view model is
     * cleared. fetchingState stays false until ensureFetchFinish returns.
     */
    init {
        viewModelScope.launch {
            ensureFetchFinish()
            fetchingState.value = true
        }
    }

    /**
     * 当前选中的美颜类型的滤镜。
     */
    val curCommonFilterEffect = beautyComponent.filterEffectState.flatMapState(
        viewModelScope, null
    ) { it?.commonEffectState }

    /**
     * 当前选定的滤镜。
     */
    val curStyleFilterEffect = beautyComponent.filterEffectState.flatMapState(
        viewModelScope, null
    ) { it?.styleEffectState }

    /**
     * 改变当前编辑item 的进度条的值。
     */
    suspend fun changeCurEditFaceBeautyParamProgress(now: Float) {
        // The edit item is read once as a snapshot, and the call does nothing when no item is
        // being edited.
        val editEffectItem = this.curEditEffectItem.value ?: return
        BeautyLog.logDebug("BeautyEffectViewPageViewModel", "[changeCurEditFaceBeautyParamProgress] edit to progress:$now, pre:${editEffectItem.curPercent}")
        // 值没有改变，直接return
        if (now == editEffectItem.curPercent) {
            return
        }

        // Beauty items write the new percent into the skin effect's parameter flow. Other items
        // notify the face effect repository and, for BODY items, also set the body parameter. In
        // every branch the item's own percent is updated last.
        if (editEffectItem.isBeauty()) {
            val faceEffectKind = beautyComponent.skinEffectState.value
            if (faceEffectKind != null) {
                val paramName = editEffectItem.paramName
                BeautyLog.logInfo("BeautyEffectRepository", "[updateParamsValue] paramName=$paramName , percent=$now")
                val paramFlow = faceEffectKind.getEffectFlowByName(paramName)
                if (paramFlow != null) {
                    // 参数从 0 开始调整时，记录对应默认美颜的开启时间
                    if (paramFlow.value.curValue == 0f && now != 0f) {
                        // The default effect is looked up under the key Default_ followed by the
                        // param name, so param P uses Default_P. If no entry exists, no enable
                        // time is recorded.
                        val effect = faceEffectKind.statisticsReporter?.getEffectMap()?.get("Default_$paramName")
                        if (effect != null) {
                            faceEffectKind.statisticsReporter?.let { reporter ->
                                val id = effect.id
                                val name = effect.name
                                // The reporter records the enable time under its key for id, name
                                // and param name.
                                reporter.markEffectStartUse(id, name, paramName, "Default_", false)
                            }
                        }
                    }
                    val param = paramFlow.value
                    BeautyLog.logInfo("BeautyEffectRepository", "[updateValue] paramName=${param.paramName} , percent=$now")
                    // The current value takes the new percent in a new object, so that collectors
                    // of the flow see the change.
                    paramFlow.value = BeautyEffectParam(
                        param.ovoId, param.name, param.paramName, now, param.minValue, param.maxValue,
                        param.delValue, param.severValue, param.operationType, param.expandJson
                    )
                }
            }
        } else {
            // The face effect repository is told first, and the call is skipped when there is
            // none.
            getCurEditKind()?.onChangeEditItemProgress(editEffectItem)
            // A face parameter (美型) takes the new value in the face effect now in use, whose
            // render sets it on the engine.
            if (editEffectItem.effectType == "faceList" && !editEffectItem.isMixedConfig()) {
                getCurEditKind()?.curFaceEffect?.value?.let { face ->
                    face.updateUseParams(face.paramsFlow.value + (editEffectItem.paramName to EffectParam(now, editEffectItem.paramName, editEffectItem.effectType)))
                }
            }

            if (editEffectItem.effectType == "BODY") {
                val bodyEffectKind = beautyComponent.bodyEffectState.value
                bodyEffectKind?.updateParamValue(editEffectItem.paramName, now)
            }
        }

        // This runs even when the skin effect or its param flow was missing, so the item's percent
        // can change without the effect changing.
        editEffectItem.setCurPercent(now)
    }


    /**
     * 更新当前滤镜的值。
     */
    fun updateCurFilterValue(now: Float, isStyleFilter: Boolean) {
        // Nothing happens without a filter repository. isStyleFilter picks the style slot or the
        // common slot.
        val kineFilter = beautyComponent.filterEffectState.value ?: return
        val effect = if (isStyleFilter) kineFilter.styleEffectState.value else kineFilter.commonEffectState.value
        effect?.run {
            when (this) {
                is BeautyEffect.CommonEffect -> {
                    BeautyLog.logInfo("FilterEffectRepository", "[updateCurFilterValue] CommonEffect value=$now")
                    this.displayValue.value = now
                    this.updateValue(now)
                }
                is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                    BeautyLog.logInfo("FilterEffectRepository", "[updateCurFilterValue] FilterUpEffect value=$now")
                    this.displayValue.value = now
                    this.updateValue(now)
                }
                is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                    // Makeup lists are only logged here, and their value stays unchanged.
                    BeautyLog.logError("FilterEffectRepository", "[updateCurFilterValue] error , the effect type is MakeUpEffectList")
                }
            }
        }
    }

    /**
     * 更新当前妆容的值。
     */
    fun updateCurMakeUpValue(progress: Float){
        val kineFilter = beautyComponent.filterEffectState.value ?: return
        // Only the style slot is read here. A FilterUpEffect gets its default value flow changed
        // rather than displayValue, while a makeup list gets displayValue and its value changed.
        when (val effect = kineFilter.styleEffectState.value) {
            is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                BeautyLog.logInfo("FilterEffectRepository", "[updateCurMakeUpValue] FilterUpEffect value=$progress")
                effect.defaultValueFlow.value = progress
            }
            is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                BeautyLog.logInfo("FilterEffectRepository", "[updateCurMakeUpValue] MakeUpEffect value=$progress")
                effect.displayValue.value = progress
                effect.updateValue(progress)
            }
            else -> {
                // do nothing!
            }
        }
    }

    /**
     * firstOrNull suspends until a matching value is emitted or the flow completes. The
     * effect-updating flag is awaited only when findLiveRepository returns null; otherwise
     * beautyEffectUpdateState stays null.
     */
    suspend fun ensureFetchFinish() {
        BeautyLog.logInfo("BeautyEffectViewPageViewModel", "ensureFetchFinish start check effectConfigStatus:${pageRepository.store.effectConfigStatus.value}")
        val status = pageRepository.store.effectConfigStatus.firstOrNull { it.isFinished }
        BeautyLog.logInfo("BeautyEffectViewPageViewModel", "ensureFetchFinish end check effectConfigStatus:${status}")

        BeautyLog.logInfo("BeautyEffectViewPageViewModel", "ensureFetchFinish start check beautyEffectUpdating:" +
                (beautyComponent.beautyEffectUpdating.value))
        var beautyEffectUpdateState: Boolean? = null
        if (pageRepository.findLiveRepository() == null) {
            beautyEffectUpdateState = beautyComponent.beautyEffectUpdating.firstOrNull { !it }
        }
        BeautyLog.logInfo("BeautyEffectViewPageViewModel", "ensureFetchFinish end check beautyEffectUpdateState:${beautyEffectUpdateState}")
    }

    /**
     * The store's tips repository is fetched on each call rather than kept.
     */
    fun getEffectPanel() = pageRepository.store.getBeautyEngine()

    fun getCurEditKind(): FaceEffectRepository? {
        return beautyComponent.faceEffectState.value
    }

    /**
     * What is reported depends on the effect type and isPanelShow. A common effect sends event
     * bty51002/0028 only while the panel is shown and a reporter exists. A filter-up effect
     * reports its display value with 1 and 2 when shown, and its default value with 1 and 1 when
     * hidden. A makeup list reports only when hidden, with 2 and 1.
     */
    fun reportEffectProgress(isStyle:Boolean, isPanelShow: Boolean){
        val repository = beautyComponent.filterEffectState.value ?: return
        val reporter = repository.statistics
        val filterEffect = if (isStyle) repository.styleEffectState.value else repository.commonEffectState.value
        when (filterEffect) {
            is BeautyEffect.CommonEffect -> {
                if(isPanelShow && reporter != null){
                    val id = filterEffect.effectId
                    val name = filterEffect.name
                    val progress = filterEffect.displayValue.value
                    BeautyLog.logDebug("BeautyStatisticsReport", "filterEffectSetProgress: $id, $name, $progress")
                    // adj_num is the display value as text, so 0.5f becomes 0.5. live_ste is the
                    // reporter repository's live state text.
                    reporter.reportProvider.reportEvent(
                        "bty51002", "0028", mapOf(
                            "adj_item_id" to id.toString(),
                            "adj_item_name" to toReportValue(name),
                            "adj_num" to progress.toString(),
                            "live_ste" to reporter.beautyEnv.hasLiveRepository()
                        )
                    )
                }
            }
            is BeautyEffect.ExtendedEffect.FilterUpEffect -> {
                if(isPanelShow){
                    reporter?.setStyleEffectProgress(filterEffect.effectId, filterEffect.name, filterEffect.displayValue.value, "1", "2")
                }else{
                    reporter?.setStyleEffectProgress(filterEffect.effectId, filterEffect.name, filterEffect.defaultValueFlow.value, "1", "1")
                }

            }
            is BeautyEffect.ExtendedEffect.MakeUpEffectList -> {
                if (!isPanelShow) {
                    reporter?.setStyleEffectProgress(filterEffect.effectId, filterEffect.name, filterEffect.displayValue.value, "2", "1")
                }
            }
            else -> {
                // no thing..
            }
        }
    }

    /**
     * Without a live repository, the config list is refreshed in the given lifecycle scope and the
     * updating flag is cleared after the refresh returns, which lets a waiting ensureFetchFinish
     * finish. With a live repository, the flag is cleared at once and no refresh is made.
     */
    fun updateEffectListConfig(lifeCycleScope: LifecycleCoroutineScope){
        val liveRepository = pageRepository.findLiveRepository()
        if (liveRepository == null) {
            lifeCycleScope.launch {
                pageRepository.provider.refreshOvoConfig()
                beautyComponent.updateBeautyEffectUpdateStatus(false)
            }
        } else {
            beautyComponent.updateBeautyEffectUpdateStatus(false)
        }
    }

    fun onPanelShowChanged(isShow:Boolean){
        // The event carries the show flag, the BEAUTY_DETAIL panel type and the current time.
        // updatePanelShow then records the same flag in the store.
        pageRepository.store.panelShowFlow()
            .tryEmit(PanelShowState(isShow, PanelType.BEAUTY_DETAIL, System.currentTimeMillis()))

        pageRepository.store.updatePanelShow(isShow)
        if(!isShow){
            // On hide, the body warning is removed only while it is flagged. BodyParamsTooHigh is
            // given the current edit item's param name, which may be null, before it is passed to
            // removeTips.
            if(getEffectPanel().bodyParamsTooHighFlow.value){
                getEffectPanel().removeTips(
                    BodyWarning.BodyParamsTooHigh.apply {
                        this.paramName = curEditEffectItem.value?.paramName
                    }
                )
            }
        }
    }

}
