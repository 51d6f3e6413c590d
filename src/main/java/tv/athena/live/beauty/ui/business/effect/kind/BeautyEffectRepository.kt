/*
 * Holds the beauty effect parameters as a map of parameter name to per-effect state flows,
 * together with brightness balance, the opacity type in use and its render status. Setup runs in
 * init by launching beautyEffectRepositoryInit in the given scope. Server values go either
 * straight to the brightness flow or to updateServerParamsValueJob in that scope. Opacity
 * switching has two halves: waitChangeUsingOpacityType resets the render status to false when the
 * type changes and then publishes the type, while waitRenderOpacityFinish suspends until the
 * status is false. Effect changes are reported through the statistics reporter, which may be null
 * and then reports nothing.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import unnamed.BeautyEffectParam
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EditEffectItem

class BeautyEffectRepository(
    private val repositoryConfig: BeautyManager,
    private val scope: CoroutineScope,
    val sourceFlow: StateFlow<*>,
    val statisticsReporter: BeautyStatisticsReport?
) {
    // 当前所有美颜效果值flow
    val paramsFlow = MutableStateFlow<Map<String, MutableStateFlow<BeautyEffectParam>>?>(null)

    // 当前选中的美颜效果
    val currentEffectFlow = MutableStateFlow<MutableStateFlow<BeautyEffectParam>?>(null)

    // 当前美颜参数Map，key为美颜参数名称，value为美颜效果值Flow
    val effectMapFlow = MutableStateFlow<Map<String, MutableStateFlow<BeautyEffectParam>>?>(null)

    /**
     * Null until renderOpacityStatus is first called; waitRenderOpacityFinish waits for false.
     */
    val renderOpacityStatusFlow = MutableStateFlow<Boolean?>(null) // 渲染透明参数状态

    val brightnessValueFlow = MutableStateFlow(0f) // 亮度均衡值
    /**
     * Read-only view of brightnessValueFlow for outside callers.
     */
    val brightnessValue: StateFlow<Float> = brightnessValueFlow

    // 当前正在使用的opacity类型, 默认:Opacity
    val usingOpacityTypeStateFlow = MutableStateFlow<String?>(null)
    /**
     * Read-only view, null until updateUsingOpacityType runs, which never publishes null.
     */
    val usingOpacityType: StateFlow<String?> = usingOpacityTypeStateFlow

    private var job: Job? = null

    /**
     * Initialization is launched rather than run inline, so the flows may still be null right
     * after construction. Callers such as waitChangeUsingOpacityType suspend until paramsFlow is
     * filled.
     */
    init {
        scope.launch {
            beautyEffectRepositoryInit(this@BeautyEffectRepository)
        }
    }

    /**
     * 跟随美肤列表建立参数表：每个有参数名的美肤项（亮度均衡除外）一个效果状态流，已有的保留当前值
     */
    private suspend fun beautyEffectRepositoryInit(repository: BeautyEffectRepository) {
        repository.repositoryConfig.provider.getBuffingFlow().filterNotNull().collect { list ->
            val old = repository.paramsFlow.value
            val map = LinkedHashMap<String, MutableStateFlow<BeautyEffectParam>>()
            list.forEach { effect ->
                val name = effect.topicName
                if (name.isNullOrEmpty() || name == BRIGHTNESS_BALANCE_NAME) return@forEach
                val defValue = effect.getFaceDelValue()?.takeIf { !it.isNaN() } ?: 0f
                map[name] = old?.get(name) ?: MutableStateFlow(
                    BeautyEffectParam(effect.id, effect.name, name, defValue, effect.minValue, effect.maxValue,
                        defValue, null, effect.operationType, effect.expandJson)
                )
            }
            BeautyLog.logInfo(BEAUTY_EFFECT_REPOSITORY, "[init] params:${map.keys}")
            repository.paramsFlow.value = map
            repository.effectMapFlow.value = map
        }
    }

    private var parseBeautyConfigFinished = false

    fun setParseBeautyConfigFinished(parseBeautyConfigFinished: Boolean) {
        this.parseBeautyConfigFinished = parseBeautyConfigFinished
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "set parseBeautyConfigFinishFlag:$parseBeautyConfigFinished")
    }

    /**
     * Reads paramsFlow, not effectMapFlow, and returns null while the map is unset or lacks the
     * name.
     */
    fun getEffectFlowByName(paramName: String) = paramsFlow.value?.get(paramName)

    /**
     * Builds the slider item for one parameter from its current effect value, or returns null when
     * the parameter is unknown. An expandJson that is null, empty or not valid JSON falls back to
     * an item without slider descriptions. Example: expandJson {"leftSliderDesc":"Soft"} gives
     * displayTitle Soft and an empty subTitle, because optString returns an empty string for a
     * missing key.
     */
    fun getBeautyEditEffectItem(position: Int, paramName: String): EditEffectItem? {
        val beautyEffectFlow = getEffectFlowByName(paramName) ?: return null
        val beautyEffect = beautyEffectFlow.value ?: return null
        val delValue = beautyEffect.delValue
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[getBeautyEditEffectItem] paramName:$paramName, beautyEffect:$beautyEffect")
        val expandJson = try {
            beautyEffect.expandJson?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
        } catch (e: Exception) {
            BeautyLog.logError(BEAUTY_EFFECT_REPOSITORY, "[getBeautyEditEffectItem] paramName:$paramName, expandJson error:$e")
            null
        }

        return expandJson?.let {
            val leftSliderDesc = it.optString("leftSliderDesc")
            val rightSliderDesc = it.optString("rightSliderDesc")
            BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY,
                "[getBeautyEditEffectItem] expandJSONObject:${it}, paramName:$paramName, leftSliderDesc:$leftSliderDesc, rightSliderDesc:$rightSliderDesc")

            EditEffectItem(
                index = position,
                title = beautyEffect.name,
                paramName = paramName,
                effectType = "beauty",
                curPercent = beautyEffect.curValue,
                minValue = beautyEffect.minValue,
                maxValue = beautyEffect.maxValue,
                defaultValue = delValue
            ).also { item ->
                item.displayTitle = leftSliderDesc ?: ""
                item.subTitle = rightSliderDesc ?: ""
            }
        } ?: run { //兼容旧的没有 expandJson 字段的数据
            EditEffectItem(
                index = position,
                title = beautyEffect.name,
                paramName = paramName,
                effectType = "beauty",
                curPercent = beautyEffect.curValue,
                minValue = beautyEffect.minValue,
                maxValue = beautyEffect.maxValue,
                defaultValue = delValue
            )
        }

    }

    // 主开关变更, 上报美颜效果
    fun reportEffectApplyBySwitch() {
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY,
            "-------- reportEffectApplyBySwitch: isApply=true, inUseClearTopicAndSkinTopicReport:$isClearTopicAndSkinTopicReported, 磨皮/美白/清晰 --------")

        // The selected effect is reported on every switch change, while the map below is reported
        // once.
        currentEffectFlow.value?.value?.let { reportEffectApply(beautyEffect = it, isApply = true) }

        // The flag is set before iterating, so the whole map is reported at most once per
        // repository instance. The loop reads effectMapFlow and reports only effects with
        // operation type 3.
        if (!isClearTopicAndSkinTopicReported) { // 主开关变更效果值上报
            isClearTopicAndSkinTopicReported = true
            effectMapFlow.value?.forEach {
                BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[reportEffectApplyBySwitch] adjust beauty:${it.value.value}")
                if (it.value.value.operationType == OPERATION_TYPE_BEAUTY) {

                    reportEffectApply(beautyEffect = it.value.value, isApply = true)
                }
            }
        }
    }

    // 上报数据 @p beautyEffect 变化项
    fun reportEffectApply(beautyEffect: BeautyEffectParam, isApply: Boolean) {
        // Statistic ids are keyed by Default_ plus the parameter name; a missing entry or a null
        // reporter gives id 0.
        val effectId = statisticsReporter?.getEffectMap()?.get("Default_${beautyEffect.paramName}")
        if (isApply) {
            statisticsReporter?.applyBasicBeauty(
                effectValue = beautyEffect.curValue,
                effectCode = effectId?.id ?: 0,
                effectOvoName = beautyEffect.name,
                effectParamName = beautyEffect.paramName ?: "",
                ignoreParamValue = false
            )
        } else {
            statisticsReporter?.cancelBasicBeauty(
                effectId?.id ?: 0, beautyEffect.name, beautyEffect.paramName ?: "",
                beautyEffect.curValue, shouldInLiving = false
            )
        }
    }

    /**
     * Read and set only by reportEffectApplyBySwitch.
     */
    internal var isClearTopicAndSkinTopicReported = false // 清晰美颜和磨皮 皮肤美白 美颜开关是否进行过上报


    fun updateServerParamsValue(serverValue: Float?, paramName: String?) {
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[updateServerParams] paramName=$paramName , serverValue=$serverValue")
        // A null server value is dropped without changing anything.
        if(serverValue == null) return
        // Brightness balance is kept only in brightnessValueFlow, not in the effect map. tryEmit
        // on a state flow always succeeds, and an equal value emits nothing new.
        if(paramName == BRIGHTNESS_BALANCE_NAME) {
            brightnessValueFlow.tryEmit(serverValue)
            return
        }
        // Other parameters, including a null name, are handed to updateServerParamsValueJob in a
        // new coroutine, so the update finishes after this call returns.
        scope.launch{
            updateServerParamsValueJob(this@BeautyEffectRepository, paramName, serverValue)
        }
    }

    // Waits for the parameter map, then puts the server value into the named effect's value slots.
    private suspend fun updateServerParamsValueJob(repository: BeautyEffectRepository, paramName: String?, serverValue: Float) {
        val effect = repository.paramsFlow.firstOrNull { it != null }?.get(paramName) ?: return
        val value = effect.value
        updateSdkValue(effect, serverValue, value.delValue, value.minValue, value.maxValue)
    }

    // 更新当前rgba的美颜参数
    fun updateUsingOpacityType(paramName: String?) {
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[updateUsingOpacityType] paramName：$paramName")
        // A null name falls back to the default opacity type.
        usingOpacityTypeStateFlow.tryEmit(paramName ?: OPACITY_NAME) // "Opacity"
    }

    // 等待美颜参数就绪，刷新当前使用的opacity类型
    suspend fun waitChangeUsingOpacityType(paramName: String) {
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[waitChangeUsingOpacityType] paramName:$paramName")

        // The starting choice is the provider's user key, or the default type when the provider or
        // key is null.
        var newOpacityType = repositoryConfig.provider?.getDefaultOpacity() ?: OPACITY_NAME
        val oldOpacityType = usingOpacityTypeStateFlow.value

        // Suspends until the parameter map is set; paramsFlow is a state flow, so this waits for
        // its first non-null map.
        val currentUsingOpacityParams = paramsFlow.firstOrNull { it != null }

        if (currentUsingOpacityParams != null) {
            val beautyEffect = currentUsingOpacityParams.map {
                it.value.value
            }.find{ it.paramName == paramName }
            BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[waitChangeUsingOpacityType] update opacity type to beautyEffect:$beautyEffect")

            // A matching parameter overrides the starting choice. Example: with starting choice
            // Opacity, old type Opacity and paramName present in the map, the new type is
            // paramName. The render status is then set to false before the new type is published.
            if (beautyEffect != null) {
                newOpacityType = beautyEffect.paramName ?: newOpacityType
            }

            if (oldOpacityType != newOpacityType) { // opacity类型变化时，刷新渲染状态
                renderOpacityStatus(newOpacityType)
            }
            updateUsingOpacityType(paramName = newOpacityType)
        } else {
            BeautyLog.logWarn(BEAUTY_EFFECT_REPOSITORY, "[waitChangeUsingOpacityType] update opacity fail, use default paramName=$OPACITY_NAME")
            if (oldOpacityType != newOpacityType) { // opacity类型变化时，刷新渲染状态
                renderOpacityStatus(newOpacityType)
            }
            updateUsingOpacityType(paramName = newOpacityType)
        }
    }

    // 异步刷新当前使用的opacity类型
    fun changeUsingOpacityType(paramName: String) {
        // Returns at once; the work runs in changeUsingOpacityTypeJob inside the repository scope.
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[changeUsingOpacityType] paramName:$paramName, start find")
        scope.launch {
            waitChangeUsingOpacityType(paramName)
        }
    }

    // 等待opacity渲染完成
    suspend fun waitRenderOpacityFinish() {
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY,
            "[waitRenderOpacityFinish] check renderOpacityName:${usingOpacityTypeStateFlow.value} start, mRenderOpacityStatus:${renderOpacityStatusFlow.value}")
        // Returns as soon as the status is false, at once if it already is; while it is null or
        // true this keeps waiting.
        renderOpacityStatusFlow.firstOrNull { it == false }
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY,
            "[waitRenderOpacityFinish] check renderOpacityName:${usingOpacityTypeStateFlow.value} end, mRenderOpacityStatus:${renderOpacityStatusFlow.value}")
    }

    /**
     * Only publishes the status; the name and the previous status are used just for the log.
     * waitChangeUsingOpacityType calls it with the default false.
     */
    fun renderOpacityStatus(renderOpacityName:  String, status: Boolean = false) {
        val lastStatus = renderOpacityStatusFlow.value
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[renderOpacityStatus] opacityName:$renderOpacityName, renderStatus:$status, lastStatus:$lastStatus")
        renderOpacityStatusFlow.tryEmit(status)
    }

    /**
     * Gives 0 when the parameter is unknown.
     */
    fun getEffectValue(paramName: String): Float = getEffectFlowByName(paramName)?.value?.curValue ?: 0f

    /**
     * Initializes an effect's value from the server value when present, otherwise from the UI
     * default. Example: severValue 0.5 with delValue 0.3 sets both value slots to 0.5, and a null
     * severValue sets them to 0.3. The given min, max and default replace the effect's own.
     */
    fun checkToSetSdkDefaultValue(paramName: String, delValue: Float, minValue: Float, maxValue: Float) {
        val beautyEffectF = getEffectFlowByName(paramName) ?: return
        val beautyEffect = beautyEffectF.value
        val sdkCurValue = beautyEffect.severValue
        BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[checkToSetSdkDefaultValue] title=" + beautyEffect.name +
                ", paramName=" + paramName +
                ", delValue=" + delValue +
                ", severValue=" + sdkCurValue)
        if (sdkCurValue != null) {
            // 用服务器获取的默认数值 作为美颜初始化的效果数值
            updateSdkValue(beautyEffectF, sdkCurValue.toFloat(), delValue, minValue, maxValue)
        } else { // 为null当情况使用ui默认下发的 数值 作为美颜初始化的效果数值
            // 用UI设置当delValue作为美颜初始化当效果数值
            updateSdkValue(beautyEffectF, delValue, delValue, minValue, maxValue)
        }
    }

    companion object {
        private const val BEAUTY_EFFECT_REPOSITORY = "BeautyEffectRepository"
        private const val OPACITY_NAME = "Opacity"
        private const val BRIGHTNESS_BALANCE_NAME = "BrightnessBalance"
        private const val OPERATION_TYPE_BEAUTY = 3

        /**
         * Replaces the flow value with a new BeautyEffectParam that keeps id, name, parameter name,
         * operation type and expandJson and puts newSdkValue in both value slots. Assigning a
         * state flow emits only when the new value differs from the old one.
         */
        private fun updateSdkValue(effect: MutableStateFlow<BeautyEffectParam>, newSdkValue: Float,
                                   delValue: Float, minValue: Float, maxValue: Float) {
            val effectValue = effect.value
            BeautyLog.logDebug(BEAUTY_EFFECT_REPOSITORY, "[updateSdkValue]" + " paramName=" + effectValue.paramName +
                    " , percent=" + newSdkValue + ", sdkDelValue=" + delValue + ", sdkMinValue=" + minValue + ", sdkMaxValue=" + maxValue)
            effect.value = BeautyEffectParam(
                effectValue.ovoId,
                effectValue.name,
                effectValue.paramName,
                newSdkValue,
                minValue,
                maxValue,
                delValue,
                newSdkValue,
                effectValue.operationType,
                effectValue.expandJson
            )
        }
    }


}
