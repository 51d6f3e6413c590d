/*
 * Manages the whole-body beauty effect. It picks the body entry from the old or new effect list,
 * keeps the active one in a repository flow, drives an optional renderer, and turns a custom body
 * identifier and its warning tips on or off. The constructor starts collectors on the shared
 * scope. Face-effect availability feeds dataReadyFlow, which triggers ensureBodyEffectReady when
 * the face effect reports invalid. An old/new switch flip runs resetData, and app
 * foreground/background changes call holdOn. Callers restore saved values with prepareEffect and
 * edit them with updateParamValue. They must call destroy to detach the process lifecycle observer
 * and drop the current effect.
 */
package tv.athena.live.beauty.ui.business.effect.body

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.isWholeBodyEffect
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.utils.FlowUtils
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BodyEffect
import unnamed.BodyEffectRepository
import unnamed.BodyIdentifierListener
import unnamed.BodyWarning
import unnamed.EditEffectItem
import unnamed.EffectParam
import unnamed.EffectRenderSupport
import unnamed.FaceEffect
import unnamed.LogUtil

/**
 * 管理人体特效的逻辑
 */
class BodyEffectManage(
    /**
     * 美颜所在的协程域
     */
    private val scope: CoroutineScope,
    /**
     * 是否渲染人体特效
     */
    needRender: Boolean,
    /**
     * 特效列表
     */
    private val effectListFlow: StateFlow<FaceEffectRepository?>,
    private val beautyComponent: BeautyManager,
    switchNewBeauty: MutableStateFlow<Boolean>,
    private val statistics: BeautyStatisticsReport?,
) {

    companion object {
        private const val MODULE = "BodyEffectManage"

        private const val BODY_LONG_LEG_TRACK_BAD_TIMES = 5 // 长腿识别失败达到该次数时提示

        /**
         * Group bids for the body category in the old and new lists; prepareEffect accepts a group
         * matching either one, whichever list is active.
         */
        private const val BODY_EFFECT_BID_OLD = "body811"
        private const val BODY_EFFECT_BID_NEW = "body811300"
    }

    internal var slimBodyBadTimes = 0L
    /**
     * Count of consecutive failed long-leg results; it grows by one per bad result and returns to
     * 0 on a good result or in stopIdentify.
     */
    private var mLongLegBodyBadTimes = 0L

    /**
     * Cancelled and set to null whenever dataReadyFlow turns false.
     */
    private var job: Job? = null
    fun destroy() {
        BeautyLog.logInfo(MODULE, "[destroy]")
        BeautyLog.logInfo("BodyEffectRepository", "[release]")
        // Emitting null makes the repository collectors react: the tip flag collector resets
        // mFaceOverflowTipsAlreadyShow, and collectLatest stops watching the old effect's params.
        bodyEffectRepository.bodyEffectFlow.tryEmit(null)
        bodyEffectRender?.let { render ->
            BeautyLog.logInfo("BodyEffectRender", "[release]")
            render.effectRender?.release()
            // Nulling the renderer and effect info makes later holdOn and updateParamValue calls
            // skip the native render step.
            render.effectRender = null
            render.effectInfo = null
        }
        jobs.forEach { it.cancel() }
        jobs.clear()
        mFaceOverflowTipsAlreadyShow = false
        mLastFaceCount = 0
        ProcessLifecycleOwner.get().lifecycle.removeObserver(mLifecycleObserver)
    }

    /**
     * Holds the current BodyEffect in bodyEffectFlow; null means no body effect is applied, and
     * most methods read its value directly.
     */
    val bodyEffectRepository = BodyEffectRepository(scope)

    /**
     * Starts at -1 and destroy sets it to 0; updateFaceCount sets it from each identified frame.
     * The multi-person tip needs a value above 1.
     */
    private var mLastFaceCount = -1

    /**
     * Takes the face count of an identified frame; a changed count runs the multi-person tip check
     * on the current params.
     */
    internal fun updateFaceCount(faceCount: Int) {
        if (faceCount != mLastFaceCount) {
            mLastFaceCount = faceCount
            checkFaceOverflowTips(bodyEffectRepository.bodyEffectFlow.value?.useParams?.value)
        }
    }

    /**
     * Shows the multi-person warning at most once until the flag is reset. Example: mLastFaceCount
     * 2 with SlimBodyIntensity 0.3 calls addTips. The flag is only set when addTips returns true,
     * so a failed add is retried on the next params emission.
     */
    private fun checkFaceOverflowTips(useParams: Map<String, EffectParam>?) {
        BeautyLog.logInfo(
            MODULE, "[checkFaceOverflowTips] mFaceOverflowTipsAlreadyShow:$mFaceOverflowTipsAlreadyShow," +
                    " mLastFaceCount:$mLastFaceCount, useParams:$useParams"
        )
        if (!mFaceOverflowTipsAlreadyShow && mLastFaceCount > 1 && useParams != null) {
            // A missing key counts as 0, so only a stored nonzero slim or long-leg intensity can
            // raise the tip.
            val slimBodyCurValue = useParams["SlimBodyIntensity"]?.curValue ?: 0f
            val longLegBodyCurValue = useParams["LongLegIntensity"]?.curValue ?: 0f
            if (slimBodyCurValue != 0f || longLegBodyCurValue != 0f) {
                val result = getEffectTipsController()?.addTips(BodyWarning.MulPersons)
                LogUtil.logWithFlag("[checkFaceOverflowTips] try to add mul face tip, result:", MODULE, result ?: false)
                if (result == true) {
                    mFaceOverflowTipsAlreadyShow = true
                }
            }
        }
    }

    /**
     * Derived state of the effect list; a null value means face data is not ready, and isInvalid()
     * on it decides whether the body effect keeps its own values (isUseSelf).
     */
    private val mFaceEffectFlow = FlowUtils.flatMapLatestState(effectListFlow, scope) { it?.curFaceEffect ?: MutableStateFlow(null) }
    /**
     * Cleared when the repository emits null and in destroy, so a new body effect can show the tip
     * again.
     */
    private var mFaceOverflowTipsAlreadyShow = false

    /**
     * 更新长腿识别失败次数
     * @param isBad 是否失败，如果不失败，就清0
     */
    internal fun updateLongLegBodyBadTimes(isBad: Boolean) {
        // Example: five bad results in a row add LogLegBad on the fifth if it is not already
        // shown. A sixth or later bad result only increments, because the count is then above the
        // limit. One good result clears the count and the tip.
        BeautyLog.logDebug(MODULE, "[updateLongLegBodyBadTimes] isBad:$isBad, mLongLegBodyBadTimes:$mLongLegBodyBadTimes")
        if (isBad) {
            mLongLegBodyBadTimes++
            if (mLongLegBodyBadTimes <= BODY_LONG_LEG_TRACK_BAD_TIMES) {
                // The equality test fires once per failure streak, at exactly the fifth failure.
                if (mLongLegBodyBadTimes == BODY_LONG_LEG_TRACK_BAD_TIMES.toLong() && !getEffectTipsController().hasTips(
                        BodyWarning.LogLegBad
                    )
                ) {
                    getEffectTipsController().addTips(BodyWarning.LogLegBad)
                }
            }
        } else {
            mLongLegBodyBadTimes = 0
            if (getEffectTipsController().hasTips(BodyWarning.LogLegBad)) {
                getEffectTipsController().removeTips(BodyWarning.LogLegBad)
            }
        }
    }

    /**
     * Holds the collectors started in init; destroy cancels them and empties the list.
     */
    private val jobs = arrayListOf<Job>()

    /**
     * 等待特效数据就绪后，返回人体特效
     */
    suspend fun awaitBodyEffectDataReady(): BodyEffect? {
        // Suspends until the currently selected list is non-empty and the provider has prepared
        // the body effect paths; StateFlows never complete, so this waits until both hold.
        getEffectList().firstOrNull { !it.isNullOrEmpty() }
        beautyComponent.provider.getBodyPathsFlow().firstOrNull { it != null }
        // getEffectList() is called again, so the list read here follows the switch value at this
        // moment, not at entry.
        val list = getEffectList().value
        // Returns null when no whole-body entry exists; only id, name and md5 are copied into the
        // new BodyEffect.
        return list?.firstOrNull { it.isWholeBodyEffect() }?.let {
            BodyEffect(
                effectId = it.id,
                effectName = it.name,
                effectMD5 = it.md5,
            )
        }
    }

    /**
     * True while mFaceEffectFlow holds a non-null FaceEffect; collectors use its changes to load
     * the body effect or cancel job.
     */
    internal val dataReadyFlow = MutableStateFlow<Boolean>(false)

    /**
     * Returns at once if a body effect is already stored; otherwise it may suspend for a long time
     * waiting for data, then applies the effect with rendering on. Called from
     * getBodyEditEffectItem, updateParamValue and the dataReadyFlow collector.
     */
    suspend fun ensureBodyEffectReady() {
        val hasBodyEffect = bodyEffectRepository.bodyEffectFlow.value != null
        BeautyLog.logInfo(MODULE, "[ensureBodyEffectReady] hasBodyEffect:$hasBodyEffect, " +
                "mSwitchNewBeauty:${mSwitchNewBeauty.value}")
        if (hasBodyEffect) {
            BeautyLog.logInfo(MODULE, "[ensureBodyEffectReady] end")
            return
        }
        val bodyEffect = awaitBodyEffectDataReady()
        BeautyLog.logInfo(MODULE, "[ensureBodyEffectReady] bodyEffect:$bodyEffect")
        if (bodyEffect != null) {
            updateBodyEffect(bodyEffect, needRender = true)
        } else {
            BeautyLog.logWarn(MODULE, "[ensureBodyEffectReady] bodyEffect not found, ignore!")
        }
        BeautyLog.logInfo(MODULE, "[ensureBodyEffectReady] end")
    }

    /** 获取人体特效的编辑项 */
    suspend fun getBodyEditEffectItem(
        effect: ServerEffect,
    ): EditEffectItem? {
        BeautyLog.logInfo(MODULE, "[getBodyEditEffectItem] wait firstOrNull faceEffect ")
        // Waits for face data first, because isUseSelf below depends on it.
        mFaceEffectFlow.firstOrNull { it != null }
        val isUseSelf = mFaceEffectFlow.value?.isInvalid() == true
        BeautyLog.logInfo(MODULE, "[getBodyEditEffectItem] body effect:${effect}, isUseSelf:$isUseSelf")
        // If the face effect is invalid, the value comes from the stored body params keyed by
        // topicName, and the result is null when that param is not stored. Otherwise an item with
        // value 0 is built straight from the server entry.
        return if (isUseSelf) {
            ensureBodyEffectReady()
            val localBodyEffect = bodyEffectRepository.bodyEffectFlow.value
            BeautyLog.logInfo(MODULE, "[getBodyEditEffectItem] curBodyEffect:$localBodyEffect")
            val localParam = localBodyEffect?.useParams?.value?.get(effect.topicName)
            BeautyLog.logInfo(MODULE, "[getBodyEditEffectItem] effectParam:$localParam")
            if (localParam != null) EditEffectItem(
                index = effect.id,
                title = effect.name,
                paramName = localParam.paramName,
                effectType = "BODY",
                curPercent = localParam.curValue,
                minValue = effect.minValue,
                maxValue = effect.maxValue,
                defaultValue = null,
            ) else null
        } else {
            // A null topicName becomes an empty pagName here.
            EditEffectItem(
                index = effect.id,
                title = effect.name,
                paramName = effect.topicName ?: "",
                effectType = "BODY",
                curPercent = 0f,
                minValue = effect.minValue,
                maxValue = effect.maxValue,
                defaultValue = null,
            )
        }
    }

    /**
     * 根据新旧美颜开关返回对应的特效列表
     */
    fun getEffectList(): StateFlow<List<ServerEffect>?> {
        // Chosen at call time; a caller holding the returned flow does not follow later switch
        // changes.
        return if (mSwitchNewBeauty.value) beautyComponent.provider.getNewBodyEffectFlow() else beautyComponent.provider.getBodyEffectFlow()
    }

    /**
     * true pauses the renderer and stops identification, which also clears bad counters and tips.
     * false resumes rendering and may re-enable identification.
     */
    fun holdOn(holdOn: Boolean) {
        LogUtil.logWithFlag("[holdOn] holdOn:", MODULE, holdOn)
        // A local copy of the mutable property lets the null check smart-cast.
        val bodyEffectRender = bodyEffectRender
        if (bodyEffectRender != null) {
            LogUtil.logWithFlag("[holdOn] holdOn:", "BodyEffectRender", holdOn)
            bodyEffectRender.effectRender?.holdOn(holdOn)
        }

        if (holdOn) {
            stopIdentify()
        } else {
            // 已有人体特效和渲染器时，恢复识别
            if (bodyEffectRepository.bodyEffectFlow.value != null && bodyEffectRender != null) {
                beautyComponent.store.videoEffectService.customIdentifier?.enableIdentify(true)
            }
        }
    }

    /**
     * Created only when the constructor's needRender is true; while it is null, updateBodyEffect
     * stops identification instead of rendering.
     */
    private var bodyEffectRender: BodyEffectRender? = null

    /**
     * 根据保存的参数恢复人体特效
     */
    suspend fun prepareEffect(
        jsonObject: JSONObject?,
        isUseSelf: Boolean,
        function: suspend (String) -> Boolean,
    ) {
        // Needs a whole-body effect in the current list and a body group (either bid) with a
        // non-empty emoticonsList. Example: {"SlimBodyIntensity":0.4,"Foo":"x"} keeps
        // SlimBodyIntensity only if it matches a topicName and function returns true. Foo becomes
        // 0 and is dropped. Errors other than cancellation are logged, not rethrown.
        BeautyLog.logInfo(MODULE, "[prepareEffect] isUseSelf:$isUseSelf, jsonObject:$jsonObject")
        if (jsonObject == null) return
        try {
            delay(200)
            val bodySimpleFace = getEffectList().value?.firstOrNull { it.isWholeBodyEffect() }
            if (bodySimpleFace != null) {
                BeautyLog.logInfo(
                    MODULE,
                    "[prepareEffect] bodySimpleFace:$bodySimpleFace, mSwitchNewBeauty:${mSwitchNewBeauty.value}"
                )
                val specificGroup = if (mSwitchNewBeauty.value) {
                    beautyComponent.provider.getGroupFlow().value
                } else beautyComponent.provider.getBeautyFlow().value
                val bodyDetails = specificGroup?.firstOrNull {
                    it.bid == BODY_EFFECT_BID_NEW || it.bid == BODY_EFFECT_BID_OLD
                }?.emoticonsList?.takeIf { it.isNotEmpty() } // 子分组不为空，才会去执行prepareEffect的逻辑
                if (bodyDetails != null) {
                    BeautyLog.logInfo(MODULE, "[prepareEffect] bodyDetails:$bodyDetails")
                    val body = BodyEffect(
                        effectId = bodySimpleFace.id,
                        effectName = bodySimpleFace.name,
                        effectMD5 = bodySimpleFace.md5,
                    ).apply {
                        val newParams = mutableMapOf<String, EffectParam>()
                        val keys = jsonObject.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            // org.json's optDouble returns NaN for missing or non-numeric values;
                            // the NaN becomes 0 and so fails the nonzero test.
                            var value = jsonObject.optDouble(key).toFloat()
                            if (value.isNaN()) {
                                value = 0f
                            }
                            val paramExists = bodyDetails.any { it.topicName == key }
                            // Because of short-circuiting, the suspend function callback runs only
                            // for nonzero values that name a known param.
                            if (value != 0f && paramExists && function(key)) {
                                newParams[key] = EffectParam(
                                    paramName = key,
                                    type = "BODY",
                                    curValue = value,
                                )
                            } else {
                                BeautyLog.logWarn(
                                    MODULE, "[prepareEffect] paramName:$key, value:$value, paramExists:$paramExists, " +
                                            "param restore ignore!"
                                )
                            }
                        }
                        BeautyLog.logInfo(MODULE, "[prepareEffect] prepare useParams:$newParams")
                        // Replaces the new BodyEffect's params before it reaches the repository,
                        // so collectors see the restored values in its first emission.
                        updateUseParams(newParams)
                    }
                    // isUseSelf also acts as needRender, so only the self-managed case renders.
                    updateBodyEffect(body, isUseSelf)
                    val useParams = bodyEffectRepository.bodyEffectFlow.value?.useParams?.value
                    BeautyLog.logInfo(MODULE, "useParams:$useParams")
                    // Reports apply only when rendering was requested and at least one param
                    // survived filtering.
                    if (isUseSelf && useParams?.isNotEmpty() == true) {
                        reportEffectApply(true)
                    }
                } else {
                    BeautyLog.logWarn(MODULE, "[prepareEffect] can not find body detail, prepareEffect ignore!")
                }
            } else {
                BeautyLog.logWarn(MODULE, "[prepareEffect] can not find body simple face, prepareEffect ignore!")
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            BeautyLog.logErrorWithThrowable(MODULE, "[prepareEffect] error:", e)
        }
    }

    /**
     * Looked up from the store on every call rather than cached.
     */
    fun getEffectTipsController() = beautyComponent.store.getBeautyEngine()


    /**
     * Does nothing without a stored body effect. Each nonzero param is looked up under "Default_"
     * plus its key (for example Default_SlimBodyIntensity). Params with no matching statistics
     * entry, or a null statistics object, are skipped.
     */
    fun reportEffectApply(isApply: Boolean) {
        bodyEffectRepository.bodyEffectFlow.value?.let {
            val useParams = it.useParams
            BeautyLog.logInfo(MODULE, "[reportEffectApply] isApply:$isApply report body useParams:${useParams.value}")
            useParams.value.forEach { param ->
                if (param.value.curValue != 0f) {
                    val defaultKey = "Default_${param.key}"
                    statistics?.let { report ->
                        report.getEffectMap()[defaultKey]?.let { effect ->
                            if (isApply) {
                                report.applyBasicBeauty(
                                    effectValue = param.value.curValue,
                                    effectCode = effect.id,
                                    effectOvoName = effect.name,
                                    effectParamName = param.key,
                                    ignoreParamValue = true
                                )
                            } else {
                                report.cancelBasicBeauty(
                                    effectCode = effect.id,
                                    effectOvoName = effect.name,
                                    effectParamName = param.key,
                                    lastUseValue = param.value.curValue,
                                    shouldInLiving = false
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Read-only view of the switch; it is declared before init, so the collectors there see it
     * initialised.
     */
    private val mSwitchNewBeauty: StateFlow<Boolean> = switchNewBeauty

    /**
     * Same steps as resetData, but the repository is cleared before the renderer is released.
     */
    suspend fun reset() {
        BeautyLog.logInfo(MODULE, "[reset]")
        stopIdentify()
        bodyEffectRepository.updateBodyEffect(null)
        bodyEffectRender?.destroyRender()
    }

    /**
     * Triggered by every old/new switch flip; it releases the renderer before the repository emits
     * null.
     */
    suspend fun resetData() {
        BeautyLog.logInfo(MODULE, "[resetData]")
        stopIdentify()
        bodyEffectRender?.destroyRender()
        bodyEffectRepository.updateBodyEffect(null)
    }


    // 停止人体识别，并重置识别失败次数和对应提示
    fun stopIdentify() {
        BeautyLog.logInfo(MODULE, "[stopIdentify]")

        // Called from holdOn(true), from updateBodyEffect when there is no renderer, from init,
        // and whenever the face effect is null or valid.
        beautyComponent.store.videoEffectService.customIdentifier?.enableIdentify(false)
        BeautyLog.logInfo(
            MODULE,
            "[resetBodyBadTimes]",
        )

        // Only reset here; the SlimBad tip is removed along with it.
        slimBodyBadTimes = 0
        if (getEffectTipsController().hasTips(BodyWarning.SlimBad)) {
            getEffectTipsController().removeTips(BodyWarning.SlimBad)
        }

        mLongLegBodyBadTimes = 0
        if (getEffectTipsController().hasTips(BodyWarning.LogLegBad)) {
            getEffectTipsController().removeTips(BodyWarning.LogLegBad)
        }
    }

    /**
     * 更新人体特效
     * @param needRender 是否需要渲染
     */
    suspend fun updateBodyEffect(
        bodyEffect: BodyEffect?,
        needRender: Boolean,
    ) {
        // Renders only with a non-null effect, needRender true and an existing renderer; in every
        // other case identification stops and the renderer is released. The repository is updated
        // last, even with null, so its collectors run after the renderer state has settled.
        BeautyLog.logInfo(MODULE, "[updateBodyEffect] needRender:$needRender, bodyEffect:$bodyEffect")
        if (bodyEffect != null && needRender) {
            // Enabled before rendering; if there is no renderer, the stopIdentify below turns it
            // off again.
            beautyComponent.store.videoEffectService.customIdentifier?.enableIdentify(true)
            val render = bodyEffectRender
            if (render != null) {
                render.renderEffect(bodyEffect)
            } else {
                stopIdentify()
            }
        } else {
            stopIdentify()
            bodyEffectRender?.destroyRender()
        }
        bodyEffectRepository.updateBodyEffect(bodyEffect)
    }

    /**
     * 更新某个参数的值
     */
    suspend fun updateParamValue(key: String, value: Float) {
        BeautyLog.logInfo(MODULE, "[updateParamValue] paramName:$key, value:$value")
        // Existing keys are only updated: if the key is not in the stored params, nothing happens.
        ensureBodyEffectReady()
        bodyEffectRepository.bodyEffectFlow.value?.useParams?.value?.get(key)?.apply {
            // A copy is built so the stored EffectParam stays untouched; the new value is not
            // clamped to minValue or maxValue here.
            val copyEffectParam = EffectParam(
                paramName = paramName,
                type = type,
                curValue = curValue,
            )
            copyEffectParam.delValue = delValue
            copyEffectParam.min = min
            copyEffectParam.max = max
            copyEffectParam.curValue = value
            bodyEffectRender?.let { render ->
                BeautyLog.logInfo("BodyEffectRender", "[updateParam] effectParam:$copyEffectParam")
                val effectInfo = render.effectInfo
                if (effectInfo != null) {
                    val videoEffectRender = render.effectRender
                    if (videoEffectRender != null) {
                        // Pushes to the native renderer only when the renderer, its effectInfo and
                        // videoEffectRender all exist; the repository is updated either way.
                        EffectRenderSupport.setFilterParams(
                            videoEffectRender, "BodyEffectRender", paramName, copyEffectParam.curValue, effectInfo
                        )
                    }
                }
            }

            BeautyLog.logInfo(
                "BodyEffectRepository",
                "[updateBodyEffectUseParam] paramName:$key, effectParam:$copyEffectParam"
            )
            val bodyEffectFlow = bodyEffectRepository.bodyEffectFlow
            val oldUseParams = bodyEffectFlow.value?.useParams?.value
            // A LinkedHashMap keeps the old order, and replacing a key keeps its position.
            val newUseParams = LinkedHashMap<String, EffectParam>()
            if (oldUseParams != null) {
                newUseParams.putAll(oldUseParams)
            }
            newUseParams[key] = copyEffectParam
            BeautyLog.logInfo("BodyEffectRepository", "[updateBodyEffectUseParam] newUseParams:$newUseParams")
            // Swaps in the new map on the current effect; the collector in init then re-runs the
            // multi-person tip check.
            bodyEffectFlow.value?.updateUseParams(newUseParams)
        }
    }

    /**
     * Process-wide foreground/background events: onStart resumes and onStop pauses, through
     * holdOn.
     */
    private val mLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            holdOn(false)
        }

        override fun onStop(owner: LifecycleOwner) {
            holdOn(true)
        }
    }

    /**
     * Runs after every property initializer because it comes last, so the repository, flows and
     * observer already exist. The identifier is set up and then stopIdentify leaves it disabled
     * until a body effect is rendered.
     */
    init {
        BeautyLog.logInfo(MODULE, "init: ${hashCode()}")
        if (needRender) {
            bodyEffectRender = BodyEffectRender(scope, beautyComponent.store.videoEffectService, beautyComponent.provider)
        }
        val customIdentifier = beautyComponent.store.videoEffectService.customIdentifier
        if (customIdentifier != null) {
            // 16 为人体识别类型，每秒识别一次
            customIdentifier.addIdentifyType(16)
            customIdentifier.setCustomOriginListener(BodyIdentifierListener(this))
            customIdentifier.setIdentifyInterval(1.0)
            stopIdentify()
        }
        scope.launch {
            // androidx lifecycle registration must happen on the main thread, hence the switch to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                ProcessLifecycleOwner.get().lifecycle.addObserver(mLifecycleObserver)
            }
        }
        jobs.add(scope.launch {
            // collectLatest cancels the previous effect's param collection on each change, so only
            // the current effect's params are checked.
            bodyEffectRepository.bodyEffectFlow.collectLatest { bodyEffect ->
                bodyEffect?.useParams?.collect { useParams -> checkFaceOverflowTips(useParams) }
            }
        })
        jobs.add(scope.launch {
            mFaceEffectFlow.collectLatest { faceEffect -> dataReadyFlow.value = faceEffect != null }
        })
        jobs.add(scope.launch {
            // drop(1) skips the StateFlow's current value, so only real switch flips reset the
            // data.
            mSwitchNewBeauty.drop(1).collect { resetData() }
        })
        jobs.add(scope.launch {
            // StateFlow drops repeated equal values, so this runs once per change; the body effect
            // is loaded only when the face effect is invalid.
            dataReadyFlow.collect { ready ->
                if (ready && mFaceEffectFlow.value?.isInvalid() == true) {
                    ensureBodyEffectReady()
                }
            }
        })
        jobs.add(scope.launch {
            // Identification stops whenever the face effect is null or valid, so it runs only
            // while the body effect keeps its own values.
            mFaceEffectFlow.collect { faceEffect ->
                if (faceEffect?.isInvalid() != true) {
                    stopIdentify()
                }
            }
        })
        jobs.add(scope.launch {
            bodyEffectRepository.bodyEffectFlow.collect { bodyEffect ->
                if (bodyEffect == null) {
                    mFaceOverflowTipsAlreadyShow = false
                }
            }
        })
        jobs.add(scope.launch {
            dataReadyFlow.collect { ready ->
                if (!ready) {
                    job?.cancel()
                    job = null
                }
            }
        })
        jobs.add(scope.launch {
            // Logs only the list size on each emission.
            effectListFlow.collect { effects ->
                BeautyLog.logInfo(MODULE, "effectList:${effects}")
            }
        })
    }
}
