/*
 * Holds the emoji effect component's state and wires its parts together. setComponent sets up the
 * statistics reporter, the panel cache, orientation forwarding and the inner-API event handlers.
 * initDataComponentHandle then builds a per-user coroutine scope, the EmojiEffectRepository
 * published through effectKindFlow, an optional renderer fed by the repository's current effect, a
 * live-state listener and the usage report. onUserDestroy tears the per-user part down, so a user
 * change followed by another initDataComponentHandle rebuilds it from scratch. Favourite effect
 * ids move between the repository and the user config JSON under one key: parseUserConfig reads
 * them and updateComponentUserConfig writes them back.
 */
package tv.athena.live.beauty.component.effect

import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

import org.json.JSONArray
import org.json.JSONObject

import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.effect.cache.EffectCacheMappingManager
import tv.athena.live.beauty.component.effect.statistics.EffectOvoUseReport
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.ExternalEffectHandlerImpl
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.EmojiEffectRender
import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment
import tv.athena.live.beauty.utils.findEmoticonById
import tv.athena.live.videoeffect.api.IVideoEffectService

import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.EmojiStatisticsReporter
import unnamed.EmojiEffect
import unnamed.EventParam
import unnamed.PreviewElementManager
import unnamed.SessionRecord
import unnamed.EffectStatisticsReport
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.PanelShowParams
import unnamed.ResourceUtils
import unnamed.RouterInfo

class EffectComponentViewModel : BaseComponentViewModel<EffectComponent>() {

    /**
     * Holds the session record shared by the emoji panels for the current uid. Clearing [cache]
     * drops the cached panel state; the next read starts a fresh record.
     */
    class PanelDialogCacheRepository {
        var lastUid: Long? = null
        var cache: SessionRecord? = null
            get() = field ?: SessionRecord().also { field = it }
    }

    companion object {
        private const val TAG = "EffectComponentViewModel"
    }

    /**
     * Only added to userScope's context, so it logs failures from coroutines launched there, not
     * from those launched on the manager's scope.
     */
    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        BeautyLog.logError(TAG, "exceptionHandler $coroutineContext,  $throwable")
    }
    /**
     * Null until initDataComponentHandle and again after onUserDestroy; every userScope?.launch
     * below is skipped while it is null, so handlers 2001 and 2002 do nothing between users.
     */
    var userScope: CoroutineScope? = null
    /**
     * Assigned in setComponent, which must run before initDataComponentHandle creates a renderer
     * that reads it.
     */
    lateinit var videoEffectApi: IVideoEffectService
    internal var repository: EmojiStatisticsReporter? = null
    /** Per-user emoji panel cache; emoji panels wrap its [PanelDialogCacheRepository.cache] in a PanelDialogCache. */
    var panelDialogCache: PanelDialogCacheRepository? = null
    var effectRenderer: EmojiEffectRender? = null
    private var ovoUseReport: EffectOvoUseReport? = null
    private var liveStateJob: Job? = null
    private var previewAgainJob: Job? = null

    /**
     * Null means the repository is not created yet or was destroyed; initDataComponentHandle
     * treats non-null as already created.
     */
    internal val effectKindFlow = MutableStateFlow<EmojiEffectRepository?>(null)
    internal val eventFlow = MutableSharedFlow<Any>()

    val enabledFlow = MutableStateFlow(false)

    internal val emojiViewPageUpdateFlow = MutableStateFlow<Any?>(null)

    internal val pendingStateFlow = MutableStateFlow<LevelEffectInfo?>(null)

    /**
     * The emoji panel's pending-effect tip: (show, pending effect id, tip text). The panel shows
     * the tip for the pending id while show is true.
     */
    internal val pendingTipFlow = MutableStateFlow<Triple<Boolean?, Int?, String>>(Triple(null, null, ""))

    /**
     * 表情面板是否显示
     */
    private var emojiViewPageShowing = false
    /** 锁定表情使用计时器 */
    private var lockEffectTimer: LockedEffectTimer? = null

    internal val previewElementManager by lazy { PreviewElementManager(this) }

    /**
     * Kotlin lazy evaluates this once, so if component or its beautyManager is null on first
     * access the value stays null for this instance.
     */
    val externalEffectHandler by lazy {
        component?.manager?.let { ExternalEffectHandlerImpl(it, this) }
    }

    // 内部API的事件处理，key为服务ID
    val injectEventHandlers = HashMap<Int, (EventParam?) -> Any?>()

    /**
     * 解析userConfig中关注的表情ID
     */
    fun parseUserConfig() {
        if (component == null) return
        try {
            // An empty config object counts as absent; optJSONArray gives null when the key is
            // missing or not an array, leaving the current ids untouched.
            val ovoUserConfig = getUserConfig()?.takeIf {
                it.keys().hasNext()
            }?.optJSONArray(
                "kFavoriteResourceConfigKey"
            )


            if (ovoUserConfig != null) {
                updateFollowEffectIds(ovoUserConfig)
                return
            }
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(TAG, "[parseUserConfig] error:", e)
        }
    }

    //获取用户配置
    fun getUserConfig(): JSONObject? {
        // Both the read in parseUserConfig and the write in updateComponentUserConfig come through
        // here, so they use the same object for the current beauty mode.
        return if (component?.manager?.config?.beautyMode == BeautyMode.Default) {
            component?.manager?.store?.userConfigHolder()?.getYyDataFlatJson()
        } else {
            component?.manager?.store?.userConfigHolder()?.getVisualEffectsJson()
        }
    }

    /**
     * Has no effect until a repository exists. A LinkedHashSet keeps the array order and drops
     * repeats, so ["a","b","a"] becomes [a, b], which replaces the previous set instead of merging
     * with it.
     */
    fun updateFollowEffectIds(favoriteResourceConfig: JSONArray) {
        effectKindFlow.value?.apply {
            val ids = LinkedHashSet<String>()
            repeat(favoriteResourceConfig.length()) { i ->
                favoriteResourceConfig.optString(i)?.apply { ids.add(this) }
            }
            BeautyLog.logInfo("EmojiEffectRepository", "[updateFollowEffectIds] ids=$ids")
            followEffectIds.clear()
            followEffectIds.addAll(ids)
        }
    }

    override fun setComponent(component: IComponent) {
        val effectComponent = component as EffectComponent
        this.component = effectComponent
        EffectCacheMappingManager(effectComponent.manager)
        videoEffectApi = effectComponent.manager.store.videoEffectService
        repository = EmojiStatisticsReporter(effectComponent.manager)
        panelDialogCache = PanelDialogCacheRepository()
        // Cancels the earlier report job so a repeated setComponent does not leave two running.
        previewAgainJob?.cancel()
        this.component?.manager?.let { manager ->
            previewAgainJob = manager.scope.launch {
                // After a live ends and the preview restarts, the emoji still in use is reported
                // as applied again.
                manager.store.getTimerHelper().getStopLivePreviewAgainFlow().collect {
                    val emoji = effectKindFlow.value?.curEmojiEffect?.value ?: return@collect
                    EffectStatisticsReport.reportEffectApply(emoji, repository)
                }
            }
        }
        // 监听横竖屏变化
        this.component?.manager?.let { manager ->
            val flow = manager.store.timerHelper.orientationStateFlow
            // Runs on the manager's scope, so it outlives onUserDestroy; while effectRenderer is
            // null the orientation updates are dropped.
            manager.scope.launch {
                flow.collect { effectRenderer?.onOrientationChanged(it) }
            }
        }

        // Keys are the service ids later exposed by getDataList; each handler's return value is
        // what the inner API call gets back.
        injectEventHandlers[2000] = { param ->
            useEffectEvent(param) {}
        }

        // A missing levelLimitType falls back to 0, and the limit time is read fresh on every
        // call.
        injectEventHandlers[2001] = { param ->
            userScope?.launch {
                startLockedEffectUseTimer(
                    getMaxLockedTypeLimitTime(),
                    param?.params?.optString("levelLimitMessage"),
                    param?.params?.optInt("levelLimitType") ?: 0
                )
            }
        }

        injectEventHandlers[2002] = { _ ->
            userScope?.launch {
                stopLockedEffectUseTimer()
            }
        }
    }

    /**
     * One RouterInfo per registered handler key; HashMap iteration gives no fixed order.
     */
    override fun getDataList(): List<RouterInfo> =
        injectEventHandlers.map {
            RouterInfo(IInnerEffectComponentApi::class.java, it.key)
        }

    override suspend fun initDataComponentHandle() {
        super.initDataComponentHandle()
        // 创建表情管理
        component?.let { component ->
            if (userScope == null) {
                // Adding a new SupervisorJob replaces the manager scope's Job in this context.
                // Cancelling userScope therefore leaves the manager scope running, and a failing
                // child does not cancel its siblings.
                userScope = CoroutineScope(
                    component.manager.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler
                )
            }
            BeautyLog.logInfo(TAG, "[createEffectManage]")
            userScope?.let { scope ->
                if (effectKindFlow.value != null) {
                    BeautyLog.logWarn(TAG, "[createEffectManage] already create, ignore!")
                } else {
                    val emojiRepository = EmojiEffectRepository(scope, component.manager, repository)
                    effectKindFlow.tryEmit(emojiRepository)
                    val renderEffectEnable = this.component?.manager?.config?.renderEffectEnable == true
                    BeautyLog.logInfo(TAG, "[collectEmojiRender] renderEffectEnable:$renderEffectEnable")
                    // The renderer exists only when the config flag is on; otherwise current
                    // effects are tracked without being drawn.
                    if (renderEffectEnable && this.component?.manager != null) {
                        effectRenderer = EmojiEffectRender(scope, videoEffectApi, this)
                        scope.launch {
                            // Every value, including the null emitted by reset, is passed to the
                            // renderer.
                            emojiRepository.curEmojiEffect.collect { if (it == null) effectRenderer?.destroyEffect() else effectRenderer?.createEmojiRender(it) }
                        }
                    }
                }
            }
        }
        // Runs after the repository is created so that the favourite ids land on it.
        parseUserConfig()
        // 监听直播状态
        liveStateJob?.cancel()
        component?.manager?.let { manager ->
            val flow = manager.store.timerHelper.liveStateFlow
            // The earlier job is cancelled first so only one collector forwards live state to the
            // current repository.
            liveStateJob = manager.scope.launch {
                flow.collect { effectKindFlow.value?.onLiveStateChanged(it) }
            }
        }
        // The Elvis branch runs when userScope is null, which happens when no component was
        // present above.
        userScope?.launch {
            getMaxLockedTypeLimitTime()
        } ?: BeautyLog.logError(TAG, "startLevelEffectHandle error mUserScope null")

        if (component?.manager?.config?.beautyMode == BeautyMode.Default) {
            // Unregisters the previous report's unicast before replacing it; the new report gets
            // the repository as it is now, which may be null.
            ovoUseReport?.let { report ->
                BeautyLog.logInfo("EffectOvoUseReport", "stop")
                report.unicastResourceId?.let { report.beautyOvoApi?.unRegisterOvoResourceUnicast(it) }
            }
            ovoUseReport = EffectOvoUseReport(
                userScope,
                component,
                effectKindFlow.value,
                component?.manager?.store?.beautyOvoApi
            ).apply { start() }
        }
    }

    /**
     * Binding and unbinding both clear the current effect but keep the repository and scope.
     */
    override fun onBind() {
        reset()
    }

    override fun onUnbind() {
        reset()
    }

    override fun clearComponent() {
        BeautyLog.logInfo(TAG, "[onDestroy]")
        // The component is cleared before the per-user teardown, so the Default-mode check inside
        // onUserDestroy sees no config.
        component = null
        onUserDestroy()
    }

    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        BeautyLog.logInfo(TAG, "[onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
        onUserDestroy()
        panelDialogCache?.let {
            BeautyLog.logInfo("PanelDialogCacheRepository", "[updateUid] lastUid:${it.lastUid}, uid:$afterUid")
            // The cached panel survives when the uid stays the same and is dropped only when the
            // uid really changes.
            if (it.lastUid != afterUid) {
                it.lastUid = afterUid
                it.cache = null
            }
        }
    }

    override fun updateComponentUserConfig() {
        super.updateComponentUserConfig()
        // With no repository the array stays empty, so an empty list is written over the stored
        // favourites; with ids {a, b} it becomes ["a","b"].
        val jsonArray = JSONArray()
        effectKindFlow.value?.followEffectIds?.forEachIndexed { index, id ->
            jsonArray.put(index, id)
        }
        getUserConfig()?.put("kFavoriteResourceConfigKey", jsonArray)
        BeautyLog.logInfo(TAG, "[updateComponentUserConfig] jsonArray:$jsonArray")
    }

    /**
     * The scope is cancelled first so no queued effect use runs against the renderer or repository
     * being released below.
     */
    fun onUserDestroy() {
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        userScope?.cancel()
        userScope = null
        effectRenderer?.destroyEffect()
        effectRenderer = null
        effectKindFlow.tryEmit(null)
        externalEffectHandler?.apply {
            effectGroupCache.clear()
            userEffectId = null
            render?.release()
            render = null
            scope.cancel()
        }

        if (component?.manager?.config?.beautyMode == BeautyMode.Default) {
            ovoUseReport?.let { report ->
                BeautyLog.logInfo("EffectOvoUseReport", "stop")
                report.unicastResourceId?.let { report.beautyOvoApi?.unRegisterOvoResourceUnicast(it) }
            }
        }
        lockEffectTimer?.cancel()
        lockEffectTimer = null
    }

    fun reset() {
        BeautyLog.logInfo(TAG, "[reset]")
        effectKindFlow.value?.let {
            BeautyLog.logInfo("EmojiEffectRepository", "[reset]")
            it.curEmojiEffect.tryEmit(null)
        }
        // Unlike onUserDestroy, the renderer reference is kept, so it can draw again once a new
        // effect is emitted.
        effectRenderer?.destroyEffect()
    }

    /** Called by the renderer when the current emoji cannot be shown in landscape: it is cleared. */
    suspend fun handleLandscapeUnsupported() {
        BeautyLog.logInfo(TAG, "[handleLandscapeUnsupported]")
        reset()
    }

    /** Called by the renderer after an orientation change to draw the current emoji again. */
    suspend fun reapplyEmojiEffect(effect: EmojiEffect) {
        BeautyLog.logInfo(TAG, "[reapplyEmojiEffect] effect:${effect.id}")
        effectRenderer?.createEmojiRender(effect)
    }

    fun showPanel(params: PanelShowParams, forceGroupBid: String?) {
        BeautyLog.logInfo(TAG, "[showPanel] params:$params, forceGroupBid:$forceGroupBid")
        val beautyManager = component?.manager
        val promotionDialogEffectBid = effectKindFlow.value?.promotionDialogEffectBid
        BeautyLog.logInfo(TAG, "[showPanel] promotionDialogEffectBid:$promotionDialogEffectBid")
        // "新特效已上线" (effect_promotion_tip) accompanies a panel opened for a promotion.
        if (promotionDialogEffectBid != null && forceGroupBid == null) {
            commonSingleService().showToast(ResourceUtils.getString(R.string.effect_promotion_tip))
        }
        // forceGroupBid wins over the promotion bid. The promotion bid is cleared below even when
        // no fragment manager is given, so it is used at most once.
        params.fragmentManager?.let {
            EmojiEffectViewPageDialogFragment(
                beautyManager,
                this,
                params.reloadIfNecessary,
                forceGroupBid ?: promotionDialogEffectBid
            ).show(it, "EmojiEffectViewPageDialogFragment")
        }
        effectKindFlow.value?.let {
            it.promotionDialogEffectBid = null
            BeautyLog.logInfo("EmojiEffectRepository", "set promotionDialogEffectBid=null")
        }
    }

    suspend fun startLockedEffectUseTimer(lockedTypeLimitTime: Long, levelLimitMessage: String?, levelLimitType: Int) {
        BeautyLog.logInfo(TAG, "[startLockedEffectUseTimer] lockedTypeLimitTime=$lockedTypeLimitTime levelLimitMessage=$levelLimitMessage levelLimitType=${levelLimitType}")
        // Stops any running timer first so that only one countdown exists at a time.
        stopLockedEffectUseTimer()
        // Seconds to milliseconds plus 400; a 10 s limit gives 10 × 1000 + 400 = 10400 ms.
        val totalTimeInMillis = (lockedTypeLimitTime * 1000 + 400)
        lockEffectTimer = LockedEffectTimer(totalTimeInMillis, this, levelLimitType, levelLimitMessage.orEmpty())
        lockEffectTimer?.start()
        BeautyLog.logInfo(TAG, "[startLockedEffectUseTimer] totalTimeInMillis:$totalTimeInMillis lockEffectCountDownTimer:$lockEffectTimer")
    }

    suspend fun stopLockedEffectUseTimer() {
        BeautyLog.logInfo(TAG, "[stopLockedEffectUseTimer] lockEffectCountDownTimer:$lockEffectTimer")
        // The cancel runs on the main thread even when the caller runs in userScope on
        // Dispatchers.Default; the field keeps the old timer.
        withContext(Dispatchers.Main) { lockEffectTimer?.cancel() }
    }

    suspend fun getMaxLockedTypeLimitTime(): Long {
        // Used when the provider, its snapshot state or the snapshot value is null.
        var maxTime = 10L
        component?.manager?.provider?.getRankEffectConfig()?.value?.let {
            maxTime = it.period
        }
        BeautyLog.logInfo(TAG, "[getMaxLockedTypeLimitTime] maxTime:$maxTime coreEffectDataApi:${component?.manager?.provider}")
        return maxTime
    }

    fun useEffectEvent(param: EventParam?, continuation: () -> Unit): ServerEffect? {
        // Null when param or its json is null; optInt yields 0 when the key is missing.
        val id = param?.params?.optInt("effectId")
        kotlin.run {
            // The return inside this inline lambda leaves useEffectEvent at the first group
            // holding a match, so later groups are never searched.
            component?.manager?.provider?.getEmojiFlow()?.value?.forEachIndexed { _, group ->
                group.findEmoticonById(id)?.let {
                    BeautyLog.logInfo(TAG, "[useEffectEvent] findRes:$it, group.bid:${group.bid}")
                    // The effect is returned at once, but it is applied later in userScope, and
                    // continuation runs only after applyEffect; with no userScope neither
                    // happens.
                    userScope?.launch {
                        effectKindFlow.value?.applyEffect(group, it)
                        continuation()
                    }
                    return it
                }
            }
        }
        return null
    }

    override fun toString(): String = TAG

    fun updateEmojiViewPageShow(showing: Boolean) {
        BeautyLog.logInfo(TAG, "[updateEmojiViewPageShow] from=$emojiViewPageShowing to=$showing mEmojiViewPageUpdateInfo=${emojiViewPageUpdateFlow.value}")
        emojiViewPageShowing = showing
        // Any pending page update is dropped on every show or hide change.
        emojiViewPageUpdateFlow.value = null
    }
}
