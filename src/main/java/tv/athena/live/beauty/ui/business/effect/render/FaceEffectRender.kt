/*
 * Keeps at most one face effect rendered through a lazily created effect render and reports each
 * switch of effect to the statistics report. renderEffect is the entry point: it compares the
 * incoming effect with curRenderInfo, reports the old effect as cancelled, rebuilds the render
 * with createRender, updates the edit item, and then starts a job in the given scope that feeds
 * the effect's changes into the created EffectInfo. curRenderInfo, renderJob and cachedEnable are
 * shared by these steps, and destroyEffect resets them. renderIdState publishes the ovoId of the
 * active effect, or 0 when none is active.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BeautyParamItem
import unnamed.EditEffectItem
import unnamed.EffectRenderSupport
import unnamed.FaceEffect
import unnamed.RenderParams

/**
 * 基础美颜效果渲染器
 */
class FaceEffectRender(
    manager: BeautyManager,
    private val scope: CoroutineScope,
    private val beautyComponent: BeautyComponentViewModel,
) {

    private val effectService = manager.store.getVideoEffectService()

    private val beautyConfig = manager.config

    /**
     * Coroutine started by renderEffect that collects the current effect's changes. It is
     * cancelled before each new render and in destroyEffect, so only one collector runs at a time.
     */
    private var renderJob: Job? = null

    /**
     * effectId holds the effect's ovoId, which createRender passes in, not FaceEffect.effectId.
     * toString logs only the short form of effectInfo.
     */
    data class RenderInfo(
        val effectId: Int,
        val effectInfo: EffectInfo,
        val effect: FaceEffect,
    ) {
        override fun toString(): String {
            return "RenderInfo(effectId=$effectId, effectInfo=${effectInfo.toShortString()})"
        }
    }

    /**
     * Non-null only after createRender has built an EffectInfo. renderEffect and destroyEffect use
     * it to decide whether anything must be reported or destroyed.
     */
    private var curRenderInfo: RenderInfo? = null
    var effectRender: IVideoEffectRender? = null

    /**
     * Emits the ovoId after a successful createRender and 0 after destroyEffect. The public
     * StateFlow is a read-only view of the same flow.
     */
    private val renderIdFlow = MutableStateFlow(0)
    val renderIdState = renderIdFlow as StateFlow<Int>

    @Suppress("PropertyName")
    companion object {

        private const val TAG = "FaceEffectRender"
    }


    var holdOn = false
    /**
     * Records the flag and forwards it to the render if one exists. With no render yet, only the
     * field changes, and createRender passes it on to each effect it creates.
     */
    internal fun holdOn(holdOn: Boolean) {
        BeautyLog.logInfo(TAG, "[FaceEffectRender] [holdOn] $holdOn")
        this.holdOn = holdOn
        effectRender?.holdOn(holdOn)
    }


    /**
     * The render's effects are destroyed and renderIdFlow is reset only when curRenderInfo exists.
     * The collection job is cancelled in every case, so calling this twice is harmless.
     */
    internal fun destroyEffect() {
        //创建了facelist, 才需要销毁
        if (curRenderInfo != null) {
            BeautyLog.logInfo(TAG, "[destroyEffect]  curRenderInfo=$curRenderInfo")
            effectRender?.destroyEffect()
            curRenderInfo = null
            renderIdFlow.tryEmit(0)
        }
        BeautyLog.logInfo(TAG, "[cancelJob]")
        renderJob?.cancel()
        renderJob = null

    }

    /**
     * Switch state captured at the previous renderEffect. When the previous effect is reported as
     * cancelled, the report uses the beauty version that was in force when that effect was
     * applied, not the current one. It is null only before the first render.
     */
    private var cachedEnable: Boolean? = null

    /**
     * Must run in a coroutine. Reports the old effect, rebuilds the render, updates the edit item
     * and restarts collection, in that order, and then reports the new effect as applied.
     */
    internal suspend fun renderEffect(effect: FaceEffect) {
        val currentInfo = curRenderInfo
        val currentEffect = currentInfo?.effect

        // Identity uses ids, name and the effect file's id only, so the same effect with a
        // different mixed value counts as the same and produces no cancel or apply reports.
        val isTheSame = if (currentEffect != null) {
            effect.effectId == currentEffect.effectId
                    && effect.ovoId == currentEffect.ovoId
                    && effect.effectName == currentEffect.effectName
                    && effect.effectFile.effectId == currentEffect.effectFile.effectId
        } else {
            false
        }
        BeautyLog.logInfo(TAG, "[renderEffect] effect=$effect, sameEffect=${isTheSame}, curRenderInfo=$curRenderInfo")

        // The old collector is stopped before anything is rebuilt, so it can no longer push values
        // into an EffectInfo that is about to be replaced.
        BeautyLog.logInfo(TAG, "[cancelJob]")
        renderJob?.cancel()
        renderJob = null

        if (!isTheSame) {

            // Cancellation is reported only when the effect changes and the previous one was
            // active (non-zero mixed value) or returns true from isInvalid(). An effect at mixed
            // value 0 with isInvalid() false is replaced silently.
            if (
            //mixedValue=0 表示处于关闭的状态, 不需要进行处理了
                (currentInfo?.effect?.curMixedValue ?: 0f) != 0f
                //但是如果需要销毁人脸特效, 还是需要执行的
                || (currentInfo != null && currentInfo.effect?.isInvalid() == true)
            ) {
                if (cachedEnable == null) {
                    cachedEnable = beautyComponent.getSwitchNewBeautyStateFlow().value
                }

                currentInfo?.let {

                    // The version string is null in Default mode. Otherwise it is "1" when the
                    // cached switch was on and "2" when it was off. For example, with the switch
                    // on in a non-Default mode, reportEffectApply receives "1" and builds keys
                    // with the "New_" prefix.
                    val v = cachedEnable?.let {
                        if (beautyConfig.beautyMode == BeautyMode.Default) {
                            null
                        } else {
                            if (it) {
                                "1"
                            } else {
                                "2"
                            }
                        }
                    }
                    reportEffectApply(
                        false,
                        it,
                        v
                    )
                }
            }
        }

        // Refreshed after the cancel report, so the next switch reports against this effect's
        // version.
        cachedEnable = beautyComponent.getSwitchNewBeautyStateFlow().value

        // An effect whose isInvalid() is true is created on top of the current render without
        // destroyEffect. Any other effect first tears the old one down, which also clears
        // curRenderInfo and emits 0.
        if (curRenderInfo != null) {
            if (effect.isInvalid()) {
                createRender(effect)
            } else {
                destroyEffect()
                createRender(effect)
            }
        } else {
            createRender(effect)
        }
        updateCurEditParam(effect)

        // Collection starts only when createRender set curRenderInfo for this effect. It writes
        // into that info's EffectInfo.
        curRenderInfo?.takeIf { it.effect === effect }?.let { renderInfo ->
            renderJob = scope.launch {
                effect.collectChange(renderInfo.effectInfo)
            }
        }

        // The apply report reads curRenderInfo, so it must follow createRender; if creation left
        // no info for this effect, the report only logs a warning.
        if (!isTheSame) {
            reportEffectApply(true, curRenderInfo?.takeIf { it.effect === effect }, null)
        }
    }

    /**
     * isApply picks the apply or the cancel branch. forceBeautyVer is null, "1" or "2" as built in
     * renderEffect and selects the key prefix used to look up effectMap entries.
     */
    private suspend fun reportEffectApply(
        isApply: Boolean,
        it: RenderInfo?,
        forceBeautyVer: String?,
    ) {
        val bodyManageState = beautyComponent.bodyEffectState
        it ?: return run {
            BeautyLog.logWarn(TAG, "reportEffectApply: ignore, mCurFaceEffect is null")
        }

        val effect = it.effect

        // Default mode always uses "Default_". Otherwise null asks the report for its current
        // prefix (falling back to ""), "1" gives "New_", and any other value gives "Default_".
        var reportIdPrefix = if (beautyConfig.beautyMode == BeautyMode.Default) {
            "Default_"
        } else {
            when (forceBeautyVer) {
                null -> beautyComponent.statisticsReport?.getBeautyVersionPrefix() ?: ""
                "1" -> "New_"
                else -> "Default_"
            }
        }

        BeautyLog.logInfo(
            TAG,
            "------- reportEffectApply: isApply=$isApply, id=${effect.effectId}, name=${effect.effectName}, paramSize=${effect.paramsFlow.value.size} forceBeautyVer:${forceBeautyVer}, ovoMappingPreKey:${reportIdPrefix} --------")
        val statisticsReport = beautyComponent.statisticsReport

        if (isApply) {
            statisticsReport?.applySimpleBeauty(
                effect.effectName,
                effect.effectId,
                effect.curMixedValue
            )

            //保存当前使用的美颜参数
            val paramList = effect.paramsFlow.value.mapNotNull {
                // Each param becomes a BeautyParamItem keyed by its paramName. Params for which
                // effectMap has no entry for prefix plus paramName are skipped.
                statisticsReport?.getEffectMap()?.get("$reportIdPrefix${it.value.paramName}")
                    ?.let { ovoItem -> BeautyParamItem(
                        ovoItem.name,
                        ovoItem.id,
                        it.value.curValue,
                        it.value.paramName
                    ) }
            }
            BeautyLog.logInfo(TAG, "paramList:$paramList")

            // Params used by the previous effect only get their time refreshed. The rest are
            // applied with their current value. This comparison must happen before lastUseParams
            // is rewritten below.
            statisticsReport?.let { report ->
                //对上次使用过的基础美颜, 重新更新time
                val sameBasicParams = paramList.filter { param -> report.lastUseParams.containsKey(param.key) }
                BeautyLog.logInfo(TAG, "getSameBasicParams=$sameBasicParams")
                sameBasicParams.forEach { sameItem ->
                    report.updateBasicBeautyParamTime(sameItem.id, sameItem.name, sameItem.key, reportIdPrefix)
                }

                //对上次使用没有使用过的, 按默认值, apply
                val diffList: List<String> = paramList.map { it.key }.minus(report.lastUseParams.keys)
                val addDiffBasicParams = paramList.filter { param -> param.key in diffList }
                BeautyLog.logInfo(TAG, "getAddDiffBasicParams=$addDiffBasicParams")
                addDiffBasicParams.forEach { item ->
                    report.applyBasicBeauty(item.value, item.id, item.name, item.key, true)
                }
            }

            // lastUseParams is cleared and refilled with this effect's param names, which makes it
            // the baseline for the next apply report.
            statisticsReport?.lastUseParams?.let { lastUseParam ->
                val param = effect.paramsFlow.value
                BeautyLog.logInfo("BeautyStatisticsReport", "[setFaceBasicParams] useParams:$param")
                lastUseParam.clear()
                param.forEach {
                    lastUseParam[it.value.paramName] = it.value.curValue
                }
            }


            // When isInvalid() is true, body params from the body effect repository are also
            // reported. Params whose current value is 0 are skipped.
            if (effect.isInvalid()) { //仅bodyEffect失效的时候上报
                val repository = bodyManageState.value?.bodyEffectRepository
                repository?.bodyEffectFlow?.value?.let { v ->

                    val useParams = v.useParams
                    BeautyLog.logInfo(TAG, "[reportEffectApply] apply body useParams:${useParams.value}")
                    useParams.value.forEach body@{
                        if (it.value.curValue == 0f) {
                            return@body
                        }

                        // Keeps the on-screen edit item in step: a BODY item editing the same
                        // param takes the param's current value as its percent.
                        beautyComponent.editItemState.value?.curEditEffectParam?.value?.let { editItem ->
                            BeautyLog.logInfo(TAG, "[reportEffectApply] curEditEffectItem:$editItem")
                            if (editItem.effectType == "BODY" && editItem.paramName == it.key) {
                                editItem.setCurPercent(it.value.curValue)
                            }
                        }

                        statisticsReport?.getEffectMap()?.get("$reportIdPrefix${it.key}")?.let { ovoItem ->
                            statisticsReport?.updateBasicBeautyParamTime(ovoItem.id, ovoItem.name, it.key, reportIdPrefix)
                            statisticsReport?.applyBasicBeauty(it.value.curValue, ovoItem.id, ovoItem.name, it.key, true)
                        }
                    }
                }
            }
        } else {
            // Mirrors the apply branch. The simple effect and each face param found in effectMap
            // are cancelled with forceBeautyVer passed through, then body params with non-zero
            // values when isInvalid() is true.
            statisticsReport?.cancelSimpleBeauty(
                effect.curMixedValue,
                effect.effectId,
                effect.effectName,
                forceBeautyVer,
                false
            )

            effect.paramsFlow.value.forEach {
                statisticsReport?.getEffectMap()?.get("$reportIdPrefix${it.value.paramName}")?.let { ovoItem ->
                    statisticsReport?.cancelBasicBeauty(ovoItem.id, ovoItem.name, it.value.paramName, it.value.curValue, false, forceBeautyVer = forceBeautyVer)
                }
            }

            if (effect.isInvalid()) { //仅bodyEffect失效的时候上报
                val repository = bodyManageState.value?.bodyEffectRepository
                repository?.bodyEffectFlow?.value?.let { v ->
                    val useParams = v.useParams
                    BeautyLog.logInfo(TAG, "[reportEffectApply] cancel body useParams:${useParams.value}")
                    useParams.value.forEach body@{
                        if (it.value.curValue == 0f) {
                            return@body
                        }
                        statisticsReport?.getEffectMap()?.get("$reportIdPrefix${it.key}")?.let { ovoItem ->
                            statisticsReport?.cancelBasicBeauty(ovoItem.id, ovoItem.name, it.key, it.value.curValue, false, forceBeautyVer = forceBeautyVer)
                        }
                    }
                }
            }
        }
    }

    /**
     * The render is created once and reused across effects. On failure, curRenderInfo and
     * renderIdFlow are left unchanged.
     */
    /**
     * Feeds every params snapshot of the effect into the created EffectInfo: each parameter is set
     * on every filter holding a parameter of that name, and only when its value changed.
     */
    private suspend fun FaceEffect.collectChange(effectInfo: EffectInfo) {
        paramsFlow.collect { params ->
            params.values.forEach { param ->
                effectInfo.filterList.forEach { filter ->
                    filter.filterParams.firstOrNull { it.name == param.paramName }?.let { info ->
                        if (info.value != param.curValue) {
                            info.value = param.curValue
                            effectRender?.setFilterParam(info.filterIndex, param.paramName, info.value, null)
                        }
                    }
                }
            }
        }
    }

    suspend fun createRender(effect: FaceEffect){
        BeautyLog.logInfo(TAG, "createRender curRenderInfo=${curRenderInfo}")

        if (effectRender == null) {
            effectRender = effectService.createEffectRender("整形")
        }

        val effectRenderIns = effectRender
        if (effectRenderIns == null) {
            BeautyLog.logError(TAG, "[createRender] fail , effectInfo is null ")
            return
        }

        val effectInfo = EffectRenderSupport.createEffect(
            effectRenderIns,
            effect.effectFile,
            RenderParams(600, true)
        ) as EffectInfo?
        if (effectInfo != null) {
            BeautyLog.logInfo(TAG, "[createRender] effectInfo:$effectInfo")
            effectRenderIns.holdOn(holdOn)
            val newBeautyEnable = beautyConfig.beautyMode == BeautyMode.Default
                    || beautyComponent.getSwitchNewBeautyStateFlow().value
            val intelligentState = beautyComponent.intelligentEffectState
            val info = intelligentState.value?.orientationState?.calculateFlow?.value as String?
            // Intelligent shape info is sent only when new beauty applies (Default mode or switch
            // on), the effect's isInvalid() is true, and the calculated info is non-empty. The
            // info is read again inside and checked for emptiness before being set on the shape
            // render.
            if (newBeautyEnable && effect.isInvalid() && !info.isNullOrEmpty()) {
                BeautyLog.logWarn(TAG, "[createRender] effect is intelligent, send of info after render")
                intelligentState.value?.let { intelligent ->
                    BeautyLog.logInfo("IntelligentManage", "[sendIntelligentInfoToOf]")
                    val intelligentInfo = intelligent.orientationState.calculateFlow.value as String?
                    intelligent.effectRender?.let { shapeRender ->
                        BeautyLog.logInfo("IntelligentShapeRender", "[setIntelligentInfoToOf] info:$intelligentInfo")
                        intelligentInfo?.takeIf { it.isNotEmpty() }?.let {
                            shapeRender.effectRender?.setEffectCompatParameter(it)
                        }
                    }
                }
            }

            val renderInfo = RenderInfo(effect.ovoId, effectInfo, effect)
            // The effect's default mixed value comes from the created EffectInfo's mixed config.
            // Without one it falls back to 0.5.
            effect.defaultMixedValue = effectInfo.mixedConfig?.defaultValue ?: 0.5f

            // Signals the edit item that effect params are ready before curRenderInfo and
            // renderIdFlow switch to the new effect.
            beautyComponent.editItemState.value?.curEffectParamPrepare?.tryEmit(true)
            BeautyLog.logInfo(TAG, "[createRender] new curRenderInfo:$renderInfo")
            curRenderInfo = renderInfo
            renderIdFlow.tryEmit(effect.ovoId)
        } else {
            BeautyLog.logError(TAG, "[createRender] fail , effectInfo is null ")
        }
    }


    /**
     * 切换效果的时候, 要清空之前选中的关联特效
     * 比如人脸特效触发了微整形, 此时切换到不是人脸特效
     * 要把绑定的微整形也清空
     */
    private suspend fun updateCurEditParam(effect: FaceEffect) {
        BeautyLog.logInfo(
            TAG,
            "[updateCurEditParam] effect:$effect" +
                    ", mCurEditIsMixedParam:${beautyComponent.editItemState.value?.curEditEffectParam?.value?.paramName == "Mixed_Config"}",
        )

        // Without an edit item repository nothing changes. An effect whose isInvalid() is false
        // becomes the edited "Mixed_Config" item, carrying its current, minimum and maximum mixed
        // values.
        val editEffectItemRepository = beautyComponent.editItemState.value
        editEffectItemRepository?.let {
            if (!effect.isInvalid()) {
                val curEditInfo = EditEffectItem(
                    effect.effectId,
                    effect.effectName,
                    "Mixed_Config",
                    "faceList",
                    effect.curMixedValue,
                    effect.minMixedValue,
                    effect.maxMixedValue,
                    null,
                )
                it.updateCurEditEffectItem(curEditInfo, false)
            } else {
                // When isInvalid() is true, the edit item is cleared only if it is the mixed
                // param, so other edited params stay selected.
                if (beautyComponent.editItemState.value?.curEditEffectParam?.value?.paramName == "Mixed_Config") {
                    it.updateCurEditEffectItem(null, false)
                }
            }
        }
    }
}
