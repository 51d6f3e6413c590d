/*
 * Keeps the per-user matting state for one component and drives its renderers. On init it builds a
 * user scope and a green-matting repository and an effect repository, and publishes them through
 * state flows. It then creates the background, segment and three-dimensional renderers, and
 * coroutines in that scope keep feeding them the repository's current effects. Background resource
 * changes go through updateMattingBgRes, which also adds up green-matting open time in the
 * statistics reporter. setComponent must run before initDataComponentHandle because the renderers
 * need videoEffectApi. onUserDestroy tears everything down, so a later init builds it all again.
 */
package tv.athena.live.beauty.component.matting

import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import unnamed.MattingStatistics
import tv.athena.live.beauty.ui.matting.model.MattingResType
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.component.matting.render.MattingBgEffectRender
import tv.athena.live.beauty.component.matting.render.MattingSegmentEffectRender
import tv.athena.live.beauty.component.matting.render.MattingThreeDimenBgEffectRender
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.component.matting.userconfig.MattingUserConfigHandler
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.CoroutineErrorHandler
import tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogManager
import unnamed.GreenMattingStatisticInfo
import unnamed.MattingEffect
import unnamed.MattingPanelCache
import unnamed.MattingStatisticsReporter
import unnamed.PanelShowParams
import unnamed.RecordHolder
import unnamed.RouterInfo

class MattingComponentViewModel : BaseComponentViewModel<MattingComponent>() {

    companion object {
        const val TAG = "MattingComponentViewModel"
    }

    /**
     * Attached to userScope, so an uncaught failure in a child coroutine is routed here; the
     * SupervisorJob keeps sibling collectors running.
     */
    private val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler)

    /**
     * Its timestamp field holds the uid the cached payload belongs to; onUserChange clears the
     * payload when that uid changes.
     */
    internal var panelCache: RecordHolder? = null


    internal var panelCacheWrapper: MattingPanelCache? = null

    /**
     * Created lazily in initDataComponentHandle and cancelled and nulled in onUserDestroy; every
     * repository collector and renderer launched in it ends with it.
     */
    internal var userScope: CoroutineScope? = null

    /**
     * Null until init creates the repository and set back to null in onUserDestroy.
     */
    val greenMattingRepoFlow =
        MutableStateFlow<GreenMattingRepository?>(null)

    /**
     * Same MutableStateFlow instance, handed to MattingStatisticsReporter in setComponent before
     * any repository exists, so the reporter sees the value init emits later.
     */
    internal val greenMattingRepoFlowAlias = greenMattingRepoFlow

    /**
     * A non-null value also serves as the "already created" guard in initDataComponentHandle.
     */
    val mattingRepositoryFlow = MutableStateFlow<MattingEffectRepository?>(null)

    /**
     * Built with default parameters, so there is no replay or buffer; an event emitted while
     * nobody collects is not kept.
     */
    internal val injectEventFlow: MutableSharedFlow<Any?> = MutableSharedFlow()

    private lateinit var videoEffectApi: IVideoEffectService

    /**
     * Reset to null on every updateMattingViewPageShow call.
     */
    internal val viewPageUpdateFlow = MutableStateFlow<Int?>(null)

    internal var mattingViewPageShown: Boolean = false

    /**
     * A StateFlow rather than a plain field, so updateMattingBgRes can suspend until a renderer
     * has been published.
     */
    internal val bgEffectRenderFlow = MutableStateFlow<MattingBgEffectRender?>(null)

    /**
     * Cancelled before each relaunch in initDataComponentHandle, so repeated inits keep a single
     * collector.
     */
    internal var liveStateJob: Job? = null

    /**
     * Cancelled before relaunch in setComponent for the same reason.
     */
    internal var previewAgainJob: Job? = null

    private var orientationJob: Job? = null
    internal var segmentEffectRender: MattingSegmentEffectRender? = null

    internal var threeDimenBgEffectRender: MattingThreeDimenBgEffectRender? = null

    internal var mattingPaused = false


    /**
     * Keys become the routes listed by dataList; setComponent registers the only entry.
     */
    internal val injectEventHandlers = HashMap<Int, Any>()

    internal var statisticsReporter: MattingStatisticsReporter? = null

    internal var userConfigHandler: MattingUserConfigHandler? = null

    internal var takeColorDialogManager: GreenMattingSettingDialogManager? = null

    /**
     * Empty until setComponent registers a handler, then one RouterInfo per key.
     */
    override fun getDataList(): List<Any?>? =
        injectEventHandlers.keys.map {
            RouterInfo(IInnerMattingComponentApi::class.java, it)
        }

    /**
     * Waits for the background renderer, applies the new resource and updates the reporter's
     * per-resource open time. Worked example: an entry open with 10 s recorded and opened 5.5 s
     * ago, then reapplied with green matting on, becomes 10 + 5500/1000 = 15 s, and its clock
     * restarts at now. Integer division drops the fraction.
     */
    private suspend fun updateMattingBgRes(mattingEffect: MattingEffect?, stopRender: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "[updateMattingBgRes] firstOrNull mattingEffect=$mattingEffect stopRender=$stopRender"
        )
        // wait until the background render exists
        bgEffectRenderFlow.firstOrNull { it != null }
        BeautyLog.logInfo(
            TAG,
            "[updateMattingBgRes] mattingEffect=$mattingEffect mBgEffectRender=${bgEffectRenderFlow.value}"
        )
        // firstOrNull has already waited, but the value is read again because onUserDestroy may
        // have emitted null since.
        bgEffectRenderFlow.value?.let { render ->
            BeautyLog.logInfo(
                "MattingBgEffectRender",
                "[setMattingBgRes]  mCurBgRes=${render.mCurBgRes} new=$mattingEffect mCurrentffect=${render.currentEffect}"
            )
            // Captured before curBgRes is overwritten; it is only logged, since the statistics use
            // the new id alone.
            val preResId = render.mCurBgRes?.effectId
            val curResId = mattingEffect?.effectId
            render.setCurBgRes(mattingEffect)
            statisticsReporter?.let { reporter ->
                val preId = preResId?.toString()
                val curId = curResId?.toString()
                val openGreenMatting = mattingEffect?.hasGreenMatting
                BeautyLog.logInfo(
                    "MattingStatisticsReport",
                    "statisticGreenMattingOpenState preResId=$preId curResId=$curId openGreenMatting=$openGreenMatting"
                )
                // accumulate per resource how many seconds green matting stays open
                synchronized(reporter.cacheEffects) {
                    // A null resource records nothing, so every existing entry stays as it was.
                    if (curId != null) {
                        val info = reporter.cacheEffects[curId] as GreenMattingStatisticInfo?
                        if (info != null) {
                            if (openGreenMatting == true) {
                                // Still open: fold the elapsed seconds into the total and restart
                                // the clock at now.
                                if (info.curOpenGreenMatting) {
                                    val now = System.currentTimeMillis()
                                    val updateInfo = GreenMattingStatisticInfo(
                                        info.totalUseTime + (now - info.curStartTime) / 1000L,
                                        curId,
                                        now,
                                        true
                                    )
                                    reporter.cacheEffects[curId] = updateInfo
                                    BeautyLog.logInfo(
                                        "MattingStatisticsReport",
                                        "statisticGreenMattingOpenState1 preResId=$preId curResId=$curId openGreenMatting=$openGreenMatting updateInfo=$updateInfo"
                                    )
                                } else {
                                    // Reopened after being closed: keep the total and start a new
                                    // interval.
                                    val now = System.currentTimeMillis()
                                    val newInfo = GreenMattingStatisticInfo(info.totalUseTime, curId, now, true)
                                    reporter.cacheEffects[curId] = newInfo
                                    BeautyLog.logInfo(
                                        "MattingStatisticsReport",
                                        "statisticGreenMattingOpenState2 preResId=$preId curResId=$curId openGreenMatting=$openGreenMatting newInfo=$newInfo"
                                    )
                                }
                            } else if (info.curOpenGreenMatting) {
                                // Closing: fold the elapsed seconds in, mark the entry closed and
                                // zero its start time.
                                val updateInfo = GreenMattingStatisticInfo(
                                    info.totalUseTime + (System.currentTimeMillis() - info.curStartTime) / 1000L,
                                    curId,
                                    0L,
                                    false
                                )
                                reporter.cacheEffects[curId] = updateInfo
                                BeautyLog.logInfo(
                                    "MattingStatisticsReport",
                                    "statisticGreenMattingOpenState3 preResId=$preId curResId=$curId openGreenMatting=$openGreenMatting updateInfo=$updateInfo"
                                )
                            } else {
                                // Closed and staying closed: nothing to add.
                                BeautyLog.logInfo(
                                    "MattingStatisticsReport",
                                    "statisticGreenMattingOpenState4 ignore preResId=$preId curResId=$curId openGreenMatting=$openGreenMatting info=$info"
                                )
                            }
                        } else if (openGreenMatting == true) {
                            // First time this resource is seen with green matting on: start from
                            // zero seconds.
                            val newInfo = GreenMattingStatisticInfo(0L, curId, System.currentTimeMillis(), true)
                            reporter.cacheEffects[curId] = newInfo
                            BeautyLog.logInfo(
                                "MattingStatisticsReport",
                                "statisticGreenMattingOpenState5 preResId=$preId curResId=$curId openGreenMatting=$openGreenMatting newInfo=$newInfo"
                            )
                        }
                    }
                }
            }
        }
        // The only caller passes true, so clearing the background resource also clears both the
        // background and segment effects in the repository.
        if (mattingEffect == null && stopRender) {
            mattingRepositoryFlow.value?.updateCurMattingBgEffect(null, null)
            mattingRepositoryFlow.value?.updateCurMattingSegmentEffect(null, null)
        }
    }

    /**
     * Creates the three-dimensional renderer on first use, bound to the given scope. A null effect
     * destroys its effect but keeps the instance for reuse; onUserDestroy drops it.
     */
    private suspend fun updateMattingThreeDimenBgEffecRes(scope: CoroutineScope, mattingEffect: MattingEffect?) {
        if (threeDimenBgEffectRender == null) {
            threeDimenBgEffectRender = MattingThreeDimenBgEffectRender(scope, videoEffectApi, this)
        }
        if (mattingEffect != null) {
            threeDimenBgEffectRender?.renderEffect(mattingEffect)
            BeautyLog.logInfo(TAG, "collect curThreeDimenBgEffect:$mattingEffect and renderEffect")
        } else {
            threeDimenBgEffectRender?.destroyEffect()
            BeautyLog.logInfo(TAG, "collect curThreeDimenBgEffect:$mattingEffect and destroyEffect")
        }
    }

    /**
     * Rebuilds the user state in a set order: scope, green repository, effect repository,
     * renderers with their collectors, config handler. Then it loads user config, restarts the
     * live-state job and ensures the dialog manager exists. A null component skips the user state
     * but still runs the steps after it.
     */
    override suspend fun initDataComponentHandle() {
        super.initDataComponentHandle()
        BeautyLog.logInfo(TAG, "[initDataComponentHandle] component=$component")
        val component = component
        if (component == null) {
            BeautyLog.logError(TAG, "[createUserLifecycleHandle] error component null")
        } else {
            // The scope inherits the manager scope's context, but the new parentless SupervisorJob
            // replaces its Job, so cancelling one scope does not cancel the other;
            // Dispatchers.Default replaces the dispatcher.
            if (userScope == null) {
                userScope = CoroutineScope(
                    (component.manager.scope.coroutineContext +
                            Dispatchers.Default +
                            SupervisorJob() +
                            exceptionHandler)
                )
            }

            val greenMattingRepoFlow = greenMattingRepoFlow
            val mattingRepositoryFlow = mattingRepositoryFlow
            BeautyLog.logInfo(TAG, "[createMattingManage] mUserScope = $userScope")
            userScope?.let { scope ->
                if (mattingRepositoryFlow.value != null) {
                    BeautyLog.logWarn(TAG, "[createMattingManage] already create, ignore!")
                } else {
                    val greenMattingRepo = GreenMattingRepository(component.manager, scope, this)
                    // tryEmit on a MutableStateFlow always succeeds, so the repository is visible
                    // to the reporter at once.
                    greenMattingRepoFlow.tryEmit(greenMattingRepo)
                    BeautyLog.logWarn(
                        TAG,
                        "[createMattingManage] greenMattingRepoFlow = $greenMattingRepo - ${greenMattingRepoFlow.value}"
                    )

                    BeautyLog.logInfo(TAG, "[collectGreenMattingState]")
                    if (this.component?.manager != null) {
                        scope.launch {
                            greenMattingRepo.switchInfoFlow.collect {
                                BeautyLog.logInfo(TAG, "[collectGreenMattingState] state=$it")
                            }
                        }
                    }

                    val mattingRepo = MattingEffectRepository(
                        scope,
                        component.manager,
                        statisticsReporter,
                        greenMattingRepo
                    )
                    mattingRepositoryFlow.tryEmit(mattingRepo)

                    BeautyLog.logInfo(TAG, "[collectMattingBgEffectRender]")
                    if (this.component?.manager != null) {
                        // The renderer is published before the collector starts, so the first
                        // collected effect finds it; a suspended updateMattingBgRes also resumes
                        // here.
                        bgEffectRenderFlow.tryEmit(
                            MattingBgEffectRender(scope, videoEffectApi, this, greenMattingRepo)
                        )
                        scope.launch {
                            mattingRepo.curMattingBgEffect.collect {
                                bgEffectRenderFlow.value?.renderEffect(it)
                            }
                        }
                    }

                    BeautyLog.logInfo(TAG, "[collectMattingSegmentEffectRender]")
                    if (this.component?.manager != null) {
                        segmentEffectRender =
                            MattingSegmentEffectRender(scope, videoEffectApi, this, greenMattingRepo)
                        scope.launch {
                            mattingRepo.curMattingSegmentEffect.collect {
                                segmentEffectRender?.renderEffect(it)
                            }
                        }
                    }

                    BeautyLog.logInfo(TAG, "[collectMattingBgRes]")
                    if (this.component?.manager != null) {
                        scope.launch {
                            // Inner launch lets the background-resource collection run alongside
                            // the three-dimensional one, since collect only returns when its flow
                            // completes.
                            // A 3D effect is published as the background resource with resType
                            // THREED_EFFECT: it goes to the 3D render, any other resource to the
                            // background render, so the two never show at once.
                            launch {
                                mattingRepo.curMattingBgRes.collect {
                                    updateMattingBgRes(it?.takeIf { e -> e.resType != MattingResType.THREED_EFFECT }, true)
                                }
                            }
                            mattingRepo.curMattingBgRes
                                .map { it?.takeIf { e -> e.resType == MattingResType.THREED_EFFECT } }
                                .distinctUntilChanged()
                                .collect {
                                    updateMattingThreeDimenBgEffecRes(scope, it)
                                }
                        }
                    }
                }
            }

            // Made once per user scope; onUserDestroy nulls it so the next init makes a fresh one.
            if (userConfigHandler == null) {
                userScope?.let { userScope ->
                    userConfigHandler = MattingUserConfigHandler(
                        component.manager,
                        userScope,
                        this
                    )
                }
            }

            BeautyLog.logInfo(TAG, "createUserLifecycleHandle finish")
        }
        // Runs after the repositories exist, so saved favourite ids land in the new repository.
        parseUserConfig()

        // Cancels a previous live-state collector before starting another in the manager scope.
        liveStateJob?.cancel()
        this.component?.manager?.let { beautyManager ->
            val flow = beautyManager.store.timerHelper.liveStateFlow
            liveStateJob = beautyManager.scope.launch {
                flow.collect {
                }
            }
        }

        if (takeColorDialogManager == null) {
            takeColorDialogManager = GreenMattingSettingDialogManager()
        }

    }

    /**
     * Casting throws ClassCastException for any component other than MattingComponent. Sets
     * videoEffectApi, which init needs, and makes a fresh panel cache on every call.
     */
    override fun setComponent(component: IComponent) {
        val component = component as MattingComponent
        this.component = component
        BeautyLog.logInfo(TAG, "[onCreate] component:$component")
        videoEffectApi =
            component.manager.store.getVideoEffectService()
        panelCache = RecordHolder()
        panelCacheWrapper = MattingPanelCache(panelCache!!)

        statisticsReporter = MattingStatisticsReporter(
            component.manager,
            greenMattingRepoFlowAlias
        )

        if (takeColorDialogManager == null) {
            takeColorDialogManager = GreenMattingSettingDialogManager()
        }

        previewAgainJob?.cancel()
        this.component?.manager?.run {
            // Launched in the manager scope rather than userScope, so onUserDestroy does not stop
            // it.
            previewAgainJob = scope.launch {
                // After a live ends and the preview restarts, the background resource still in
                // use is reported as applied again.
                store.getTimerHelper().getStopLivePreviewAgainFlow().collect {
                    val curBgRes = mattingRepositoryFlow.value?.curMattingBgRes?.value ?: return@collect
                    MattingStatistics.reportBgResEffect(statisticsReporter, curBgRes, isApply = true, isLive = false)
                }
            }
        }

        orientationJob?.cancel()
        this.component?.manager?.run {
            val flow = store.timerHelper.orientationFlow
            orientationJob = scope.launch {
                flow.collect {
                }
            }
        }

        // Forwards any routed event into injectEventFlow.
        injectEventHandlers[3000] = { event: Any? ->
            this.component?.manager?.scope?.launch { injectEventFlow.emit(event) } != null
        }
    }

    /**
     * Drops the component first, then tears down user state, then releases the dialog manager's
     * view and fragment manager references.
     */
    override fun clearComponent() {
        BeautyLog.logInfo(TAG, "[onDestroy]")
        component = null
        previewAgainJob?.cancel()
        previewAgainJob = null
        liveStateJob?.cancel()
        liveStateJob = null
        orientationJob?.cancel()
        orientationJob = null
        onUserDestroy()
        takeColorDialogManager?.run {
            BeautyLog.logInfo(
                "GreenMattingSettingDialogManager",
                "release mTakeColorContainer:$mTakeColorContainer"
            )
            mTakeColorContainer = null
            mTakeColorFragmentManager = null
        }
        takeColorDialogManager = null
    }


    /**
     * Tears down the user state. Example: the cache holds uid 1; changing to 2 clears the payload,
     * while changing from 2 to 2 keeps it.
     */
    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        BeautyLog.logInfo(TAG, "[onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
        onUserDestroy()

        panelCache?.run {
            BeautyLog.logInfo(
                "MattingPanelDialogCacheRepository",
                "[updateUid] lastUid:$timestamp, uid:$afterUid"
            )
            if (timestamp != afterUid) {
                timestamp = afterUid
                payload = null
            }
        }
    }


    /**
     * Stores the repository's favourite ids as a JSON array, in iteration order, under the
     * favourites key of the active config. With no repository an empty array is stored; with no
     * config nothing is stored.
     */
    override fun updateComponentUserConfig() {
        super.updateComponentUserConfig()


        // 更新收藏
        val jsonArray = JSONArray()
        mattingRepositoryFlow.value?.run {
            followBgResIds.forEachIndexed { index: Int, id: String ->
                jsonArray.put(index, id)
            }
        }
        val userConfigs: JSONObject? = componentUserConfig
        userConfigs?.put("kFavoriteImgSegResourceConfigKey", jsonArray)
        BeautyLog.logInfo(
            TAG,
            "updateComponentUserConfig: kFavoriteImgSegResourceConfigKey: jsonArray:$jsonArray"
        )

        // The green-matting settings are saved through the handler, separately from the
        // favourites.
        userConfigHandler?.saveCommonGreenConfig()
    }

    /**
     * 强制检查并更新所有和筛选配置有关的内容
     */
    internal fun forceUpdateComponentUserConfig() {
        // Does nothing when no user scope exists; otherwise the update runs asynchronously on it.
        BeautyLog.logInfo(
            TAG, "[forceUpdateComponentUserConfig]"
        )
        userScope?.launch {
            updateComponentUserConfig()
        }
    }


    /**
     * BeautyMode.Default selects the face detector's favoriteConfig; any other mode selects
     * defaultConfig. Null when the component or detector is missing.
     */
    internal val componentUserConfig: JSONObject?
        get() {
            val isFav = component?.manager?.config?.beautyMode ==
                    BeautyMode.Default
            return if (isFav) {
                component?.manager?.store?.userConfigHolder()?.getYyDataFlatJson()
            } else {
                component?.manager?.store?.userConfigHolder()?.getVisualEffectsJson()
            }
        }


    /**
     * Holds only the background and segment renderers; holdOnRender also covers the
     * three-dimensional one.
     */
    fun holdOnBgEffectRender(holdOn: Boolean) {
        BeautyLog.logInfo(TAG, "[holdOnBgEffectRender] holdOn:$holdOn")
        bgEffectRenderFlow.value?.holdOn(holdOn)
        segmentEffectRender?.holdOn(holdOn)
    }

    fun holdOnRender(holdOn: Boolean) {
        bgEffectRenderFlow.value?.holdOn(holdOn)
        segmentEffectRender?.holdOn(holdOn)
        threeDimenBgEffectRender?.let {
            BeautyLog.logInfo("MattingThreeDimenBgEffectRender", "[holdOn] $holdOn")
            it.multiEffectRender?.holdOnAll(holdOn)
        }
    }

    /**
     * 用户数据清理
     */
    fun onUserDestroy() {
        // The scope is cancelled before the renderers are destroyed, which stops the collectors
        // that feed them.
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        userScope?.cancel()
        userScope = null

        // 销毁渲染相关
        bgEffectRenderFlow
            .run {
                // 销毁背景特效渲染对象
                value?.destroyEffect()
                // Emitting null makes a later updateMattingBgRes wait again until init publishes a
                // new renderer.
                tryEmit(null)
            }
        segmentEffectRender?.destroyEffect()
        segmentEffectRender = null

        // 销毁立体渲染
        threeDimenBgEffectRender?.destroyEffect()
        threeDimenBgEffectRender = null

        // 销毁数据
        greenMattingRepoFlow.tryEmit(null)
        mattingRepositoryFlow.tryEmit(null)
        userConfigHandler = null
    }




    /**
     * Replaces the repository's favourite ids with the array's strings; duplicates collapse and
     * first-seen order is kept, e.g. ["a","b","a"] gives {a, b}. Without a repository the array is
     * ignored.
     */
    private fun parseMattingConfig(jsonArray: JSONArray) {
        BeautyLog.logInfo(TAG, "[parseMattingConfig] jsonArray size={${jsonArray.length()}}")
        mattingRepositoryFlow.value?.run {
            val followBgResIds = LinkedHashSet<String>()
            for (i in 0 until jsonArray.length()) {
                val id = jsonArray.optString(i)
                if (id != null) {
                    followBgResIds.add(id)
                }
            }
            BeautyLog.logInfo("MattingEffectRepository", "[updateFollowBgResIds] ids=$followBgResIds")
            this.followBgResIds = followBgResIds
        }
    }

    /**
     * A config object with no keys is skipped; a parsing exception is logged rather than thrown.
     * Loading the common green config is launched even when the component is null, as long as a
     * user scope exists.
     */
    internal fun parseUserConfig() {
        component?.run {
            try {
                componentUserConfig
                    ?.takeIf { it.keys().hasNext() }
                    ?.optJSONArray("kFavoriteImgSegResourceConfigKey")
                    ?.run {
                        parseMattingConfig(this)
                    }
            } catch (e: Exception) {
                BeautyLog.logErrorWithThrowable(
                    TAG,
                    "[parseUserConfig] error:",
                    e
                )
            }
        } ?: run {
            BeautyLog.logError(TAG, "[parseUserConfig] error component null")
        }
        userScope?.launch {
            userConfigHandler?.parseUserConfig()
        }
    }

    /**
     * Hands the params, manager and this view model to the dialog manager, then shows the page
     * dialog when a fragment manager is given. The group bid is forceGroupBid when set, otherwise
     * the repository's promotion bid.
     */
    internal fun showPanel(
        params: PanelShowParams,
        forceGroupBid: String?
    ) {
        BeautyLog.logInfo(TAG, "[showPanel] params:$params, forceGroupBid:$forceGroupBid")
        val beautyManager = component?.manager
        val repo = mattingRepositoryFlow.value
        val promotionDialogEffectBid = repo?.promotionDialogEffectBid
        BeautyLog.logInfo(
            TAG,
            "[showPanel] promotionDialogEffectBid:${promotionDialogEffectBid}"
        )

        takeColorDialogManager?.run {
            val manager = this@MattingComponentViewModel.component?.manager
            BeautyLog.logInfo("GreenMattingSettingDialogManager", "setDialogParams: params=$params")
            this.dialogParams = params
            this.beautyManager = manager
            this.component = this@MattingComponentViewModel
        }

        params.fragmentManager?.let { fm ->
            val dialogFragment = MattingEffectViewPageDialogFragment(
                params,
                beautyManager,
                this,
                params.reloadIfNecessary,
                forceGroupBid ?: promotionDialogEffectBid
            )
            dialogFragment.show(fm, "MattingEffectViewPageDialogFragment")
        }

        mattingRepositoryFlow.value?.run {
            // Cleared even when no dialog was shown because the fragment manager was null.
            this.promotionDialogEffectBid = null // 只显示一次
            BeautyLog.logInfo(
                "MattingEffectRepository",
                "set promotionDialogEffectBid=null"
            )
        }
    }

    /**
     * Records whether the page is visible and drops any pending page update.
     */
    internal fun updateMattingViewPageShow(show: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "[updateMattingViewPageShow] from=$mattingViewPageShown" +
                    " to=$show" +
                    " mMattingViewPageUpdateInfo=${
                        viewPageUpdateFlow.value
                    }"
        )
        mattingViewPageShown = show
        viewPageUpdateFlow.value = null
    }

}
