/*
 * Holds the per-user state of the beauty component. It keeps one StateFlow per effect kind (skin,
 * face, body, filter, part light, intelligent shape, edit item); each holds a repository that
 * exists only while a user scope is alive, alongside render managers that feed those repositories
 * to the video effect service. setComponent wires stores, default data, caches and statistics
 * once. initDataComponentHandle then publishes data readiness, creates userScope, builds
 * repositories through createEffectManage and picks a user-config handler by beauty mode.
 * onUserChange and onDestroy tear all of this down through onUserDestroy, so a later
 * initDataComponentHandle rebuilds it, and the companion's reportEffectApply reads whatever
 * repositories are current to send statistics.
 */
package tv.athena.live.beauty.component.beauty

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.UserConfigWrapper
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.DefaultBeautyDataHelper
import tv.athena.live.beauty.ui.business.effect.data.DefaultEffectConfig
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.BeautyEffectRender
import tv.athena.live.beauty.ui.business.effect.render.FaceEffectRender
import tv.athena.live.beauty.ui.business.effect.render.FilterStyleEffectRender
import tv.athena.live.beauty.ui.business.effect.render.PartLightEffectNewRender
import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentManage
import tv.athena.live.beauty.ui.newui.utils.EffectDataSourceHolder
import tv.athena.live.beauty.component.beauty.cache.CacheMappingManager
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.beauty.userconfig.AbsUserConfigHandler
import tv.athena.live.beauty.component.beauty.userconfig.GameUserConfigHandler
import tv.athena.live.beauty.component.beauty.userconfig.YYUserConfigHandler
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyLocalDefaultData
import unnamed.BeautyLog
import unnamed.BeautyPanelDialogCache
import unnamed.BeautyPanelDialogCacheRepository
import unnamed.BeautyPrefs
import unnamed.BeautyReportUtils
import unnamed.ComponentChecks
import unnamed.CoroutineErrorHandler
import unnamed.DataSourceChecker
import tv.athena.live.beauty.core.api.bean.EffectType
import unnamed.BeautyDataType
import unnamed.GsonUtils
import unnamed.UserConfigData

/**
 * All state changes here are driven by the BaseComponentViewModel hooks: setComponent first, then
 * initDataComponentHandle, with onUserChange, onBind, onUnbind and onDestroy around them.
 */
class BeautyComponentViewModel : BaseComponentViewModel<BeautyComponent>() {
    /**
     * Assigned in setComponent; createEffectManage passes it to the render managers, so reading it
     * before setComponent has run throws UninitializedPropertyAccessException.
     */
    lateinit var videoEffectApi: IVideoEffectService

    /**
     * Chosen once per user scope in initDataComponentHandle and set back to null in onUserDestroy,
     * so the next initialisation picks a handler again from the then-current beauty mode.
     */
    var userConfigManager: AbsUserConfigHandler? = null

    /**
     * Cancelled and relaunched on every initDataComponentHandle, so only one live-state collector
     * is running at a time.
     */
    var userConfigJob: Job? = null

    /**
     * Cancelled and relaunched in setComponent so that repeated calls leave a single stop-preview
     * collector.
     */
    var stopPreviewReportJob: Job? = null

    private var orientationJob: Job? = null

    private var effectDataListJob: Job? = null

    /**
     * Written only through setPreviewFragmentManager, which logs the new instance's hash code;
     * cleared in onDestroy.
     */
    var previewFragmentManager: FragmentManager? = null
        private set

    /**
     * Cleared in onDestroy and in onUserChange when the uid really changes; the same uid keeps it.
     */
    var lifecycleFragmentManager: FragmentManager? = null

    var lifecycleScope: LifecycleCoroutineScope? = null

    var dataReadyFlag: Boolean = false

    /**
     * Built in initDataComponentHandle from the manager scope's context plus Dispatchers.Default,
     * a fresh SupervisorJob and the error handler. Because that SupervisorJob has no parent,
     * cancelling the manager scope does not cancel this scope; onUserDestroy does that. The
     * supervisor also keeps one failing child from cancelling its siblings.
     */
    var userScope: CoroutineScope? = null

    /**
     * Render managers exist only when renderEffectEnable is set; each is created next to its
     * repository in createEffectManage and is released either there, when its data turns out
     * empty, or in onUserDestroy.
     */
    var skinRenderManage: BeautyEffectRender? = null
    var partLightRenderManage: PartLightEffectNewRender? = null
    var faceRenderManage: FaceEffectRender? = null
    var filterRenderManage: FilterStyleEffectRender? = null

    // 统计上报类
    var statisticsReport: BeautyStatisticsReport? = null
    /**
     * Created in setComponent; onUserChange compares its lastUid with the new uid and drops its
     * cache on a mismatch.
     */
    var panelDialogCacheRepository: BeautyPanelDialogCacheRepository? = null
    var panelDialogCache: BeautyPanelDialogCache? = null
    /**
     * The panel cache that the panel fragments read; set in setComponent to panelDialogCache.
     */
    var effectCacheHolder: BeautyPanelDialogCache? = null

    /**
     * Added to userScope's context in initDataComponentHandle, so every coroutine launched on
     * userScope reports through it.
     */
    val exceptionHandlerContext = CoroutineErrorHandler(CoroutineExceptionHandler)
    /**
     * A null value means the kind was not built for this user or its data was empty;
     * createEffectManage fills these flows and onUserDestroy empties them.
     */
    val skinEffectState: MutableStateFlow<BeautyEffectRepository?> = MutableStateFlow(null)
    val faceEffectState: MutableStateFlow<FaceEffectRepository?> = MutableStateFlow(null)
    val bodyEffectState: MutableStateFlow<BodyEffectManage?> = MutableStateFlow(null)
    val filterEffectState: MutableStateFlow<FilterEffectRepository?> = MutableStateFlow(null)

    /** 滤镜来源 */
    val filterSourceState: MutableStateFlow<EffectDataSourceHolder?> = MutableStateFlow(null)

    /**
     * Built first in createEffectManage because the skin repository and skin render both receive
     * this flow.
     */
    val editItemState: MutableStateFlow<EditEffectItemRepository?> = MutableStateFlow(null)

    /** 智能美型见 [IntelligentManage] */
    val intelligentEffectState: MutableStateFlow<IntelligentManage?> = MutableStateFlow(null)

    /**
     * EditEffectItemRepository receives this flow itself rather than its value, so it can see the
     * part-light repository once it is emitted, even though that happens later in the same pass.
     */
    val partLightEffectState: MutableStateFlow<PartLightEffectRepository?> = MutableStateFlow(null)

    /**
     * Refreshed by the combine in createEffectManage. It holds the non-null repositories in the
     * order skin, face, body, filter, part light; with only skin and filter built it is [skin,
     * filter]. Intelligent and edit-item repositories are never part of it.
     */
    val effectDataList: MutableStateFlow<List<Any>> = MutableStateFlow(emptyList())

    /**
     * Refers to the very same flow object as effectDataList, so a write through either name is
     * seen by collectors of both.
     */
    val effectDataListAlias: MutableStateFlow<List<Any>> = effectDataList

    val currentMiddleItem: MutableStateFlow<ServerEffect?> = MutableStateFlow(null)

    /**
     * The first read loads the stored preference and falls back to false; switchNewBeautyState
     * later updates both this flow and the preference.
     */
    val mSwitchNewBeautyStateFlow by lazy {
        MutableStateFlow(BeautyPrefs.get().getBoolean("mbl_new_beauty_811_key", false))
    }

    /**
     * Has no replay and no buffer, so only collectors already subscribed when switchNewBeautyState
     * emits receive the change.
     */
    val switchNewBeautyEvent: MutableSharedFlow<Boolean> = MutableSharedFlow()

    val beautyEffectUpdating: MutableStateFlow<Boolean> = MutableStateFlow(false)

    val lastServerChooseParam: MutableStateFlow<String> = MutableStateFlow("")

    /** 在启动的时候，刚开始尝试读取美颜数据时哪些类型是预期可用 */
    val checkInitDataSourceServerList by lazy {
        // Only these four kinds take part in readiness tracking. setComponent marks them selected,
        // checkInitDataReadyState checks each one, and onUserChange resets each to Preparing. Part
        // light and intelligent shape are deliberately not tracked here.
        arrayListOf(
            BeautyDataType.SkinEffect to skinEffectState,
            BeautyDataType.SimpleFaceEffect to faceEffectState,
            BeautyDataType.BodyEffect to bodyEffectState,
            BeautyDataType.FilterEffect to filterEffectState
        )
    }

    val newBeautyStateEvent: MutableSharedFlow<Boolean?> = MutableSharedFlow()

    /**
     * Forced back to false when the uid changes in onUserChange.
     */
    val newBeautyState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Read through component on every access, so it becomes null as soon as onDestroy clears
     * component; every use below is therefore null-safe.
     */
    val dataSource
        get() = component?.manager?.provider

    fun getSwitchNewBeautyStateFlow(): MutableStateFlow<Boolean> {
        return mSwitchNewBeautyStateFlow
    }

    fun updateCurrentMiddleItem(effect: ServerEffect?) {
        BeautyLog.logInfo(TAG, "updateCurrentMiddleItem $effect")
        // tryEmit on a MutableStateFlow always succeeds; emitting a value equal to the current one
        // does not notify collectors again.
        currentMiddleItem.tryEmit(effect)
    }

    suspend fun updateLastServerChooseParam(paramName: String) {
        BeautyLog.logInfo(TAG, "[updateLastServerChooseParam] paramName=$paramName")
        lastServerChooseParam.emit(paramName)
    }

    /**
     * 解析[config] 该数据格式为[UserConfigWrapper]
     */
    suspend fun updateUserConfig(config: String, synchronousToServer: Boolean) {
        // Clears the current filter, body and edit-item selections first, so that parameters from
        // the previous config are not left applied under the new one.
        resetEffect()
        BeautyLog.logInfo(TAG, "updateUserConfig config:$config, synchronousToServer:$synchronousToServer")
        // The config string is parsed as a UserConfigWrapper; its nested data fields are copied
        // into UserConfigData below.
        val member = GsonUtils.fromJson(
            config,
            UserConfigWrapper::class.java
        )
        // A missing version becomes 1 here, and a missing data section becomes null.
        val userConfig = UserConfigData(
            member?.version?.toInt() ?: 1,
            0,
            member?.yyData?.data,
            member?.yyDataFlat?.data,
            member?.visualEffect?.data
        )
        // Order matters: the data source is updated first, then unready data is reloaded, then the
        // handler reloads the user config from that updated state, and only then is the result
        // pushed to the server if requested.
        dataSource?.updateUserConfig(userConfig)
        component?.manager?.store?.userConfigHolder()?.parseServerUserConfig()
        userConfigManager?.parseUserConfig()
        if (synchronousToServer) {
            component?.manager?.store?.userConfigHolder()?.saveUserConfig()
        }
        BeautyLog.logInfo(TAG, "updateUserConfig finish")
    }

    override suspend fun initDataComponentHandle() {
        super.initDataComponentHandle()
        // The returned result is ignored here; the call is made for its side effect of publishing
        // a ready or failed state for each tracked kind to the store.
        checkInitDataReadyState()
        BeautyLog.logInfo(TAG, "createUserLifecycleHandle")
        component?.let { beautyComponent ->
            if (userScope == null) {
                // Created only when absent, so a second call before onUserDestroy reuses the scope
                // and the repositories already bound to it.
                BeautyLog.logWarn(TAG, "new UserScope")
                userScope = CoroutineScope(
                    beautyComponent.manager.scope.coroutineContext
                        .plus(Dispatchers.Default)
                        .plus(SupervisorJob())
                        .plus(exceptionHandlerContext)
                )
            }
            userScope?.let { scope ->
                if (filterSourceState.value == null) {
                    // One holder per user scope; it is dropped again in onUserDestroy together
                    // with the filter repository that reads it.
                    filterSourceState.tryEmit(EffectDataSourceHolder(scope, beautyComponent.manager.store))
                }
                // Builds only the kinds whose data is present and that do not already exist, so
                // this call also fills in kinds whose data has arrived since the last pass.
                createEffectManage(scope)
                if (userConfigManager == null) {
                    val manager = beautyComponent.manager
                    // BeautyMode.Default selects GameUserConfigHandler; any other mode selects
                    // YYUserConfigHandler. Both handlers receive this view model and the user
                    // scope.
                    userConfigManager = if (manager.config.beautyMode == BeautyMode.Default) {
                        GameUserConfigHandler(manager, scope, this)
                    } else {
                        YYUserConfigHandler(manager, scope, this)
                    }
                }
            }
        }
        // Has to come after userConfigManager is set, because it only launches loadUserConfig on
        // the handler that exists at that moment.
        parseUserConfig()
        userConfigJob?.cancel()
        component?.manager?.let { manager ->
            val liveStateFlow = manager.store.getTimerHelper().liveStateFlow()
            // Launched on the manager scope rather than userScope, so it keeps running across user
            // changes until the next call cancels it.
            userConfigJob = manager.scope.launch {
                liveStateFlow.collect { state ->
                    BeautyLog.logInfo(TAG, "[collectLiveStateReport] state:$state")
                }
            }
        }
        // 监听强制恢复本地配置: no force-recover signal exists in this build (neither the config
        // handler nor the data source offers one), so nothing is collected here.
    }

    override fun setComponent(component: IComponent) {
        // The cast throws ClassCastException for any component other than BeautyComponent, which
        // fails before any state is touched.
        val beautyComponent = component as BeautyComponent
        this.component = beautyComponent
        val dataStore = beautyComponent.manager.store.getCoreData()
        // The defaults are first gathered into a fresh BeautyLocalDefaultData and then copied
        // field by field into the data store's own instance. The old and new variants of the
        // beauty list and the face list both get the same D0 values.
        val defaultData = BeautyLocalDefaultData()
        defaultData.localClearTopic = DefaultEffectConfig.CLEAR_TOPIC_D0
        defaultData.localPartLightServerEffect = DefaultEffectConfig.PART_LIGHT_SKIN_TOPIC_D0
        defaultData.localSkinTopic = DefaultEffectConfig.SKIN_TOPIC_D0
        defaultData.localSoftOpacityTopic = DefaultEffectConfig.SOFT_OPACITY_TOPIC_D0
        defaultData.defaultBeautyLists = DefaultBeautyDataHelper.basicBeautySimpleEffectD0
        defaultData.defaultBeautyListsOld = DefaultBeautyDataHelper.basicBeautySimpleEffectD0
        defaultData.localDefaultFace = DefaultBeautyDataHelper.simpleFaceEffectD0
        defaultData.localDefaultFaceOld = DefaultBeautyDataHelper.simpleFaceEffectD0
        BeautyLog.logInfo("CoreDataImpl", "updateBeautyLocalDefaultData")
        val localDefaultData = dataStore.localDefaultData
        localDefaultData.localClearTopic = defaultData.localClearTopic
        localDefaultData.localPartLightServerEffect = defaultData.localPartLightServerEffect
        localDefaultData.localSkinTopic = defaultData.localSkinTopic
        localDefaultData.localSoftOpacityTopic = defaultData.localSoftOpacityTopic
        localDefaultData.localDefaultFace = defaultData.localDefaultFace
        localDefaultData.localDefaultFaceOld = defaultData.localDefaultFaceOld
        localDefaultData.defaultBeautyLists = defaultData.defaultBeautyLists
        localDefaultData.defaultBeautyListsOld = defaultData.defaultBeautyListsOld
        // Marks each of the four tracked kinds as selected in the store before any readiness check
        // runs.
        checkInitDataSourceServerList.forEach {
            beautyComponent.manager.store.onEffectSelected(it.first)
        }
        // 检查气泡提醒的数据
        with(beautyComponent.manager.store.getEffectTipsController()) {
            // Nothing is pushed when all bubble tips are hidden; otherwise pendingFlow receives
            // whether the intelligent-shape tip may show.
            if (!this.isAllBubbleTipHidden()) {
                val canShow: Boolean = shouldShowIntelligentShapeTip()
                BeautyLog.logInfo(
                    "EffectBubbleTipsManage",
                    "[checkShowIntelligentBubbleTipsState] isCanShowIntelligentBubbleTips:$canShow"
                )
                this.extraTipsStateFlow.tryEmit(canShow)
            }
        }
        CacheMappingManager(beautyComponent.manager)
        // Must be set before initDataComponentHandle, since createEffectManage hands it to every
        // render manager.
        videoEffectApi = beautyComponent.manager.store.getVideoEffectService()
        // Created before the panel state and the repositories, all of which receive this report
        // instance.
        statisticsReport = BeautyStatisticsReport(beautyComponent.manager, getSwitchNewBeautyStateFlow())
        val repository = BeautyPanelDialogCacheRepository()
        panelDialogCacheRepository = repository
        panelDialogCache = BeautyPanelDialogCache(repository, beautyComponent.manager)
        effectCacheHolder = panelDialogCache
        stopPreviewReportJob?.cancel()
        this.component?.manager?.let { manager ->
            stopPreviewReportJob = manager.scope.launch {
                manager.store.getTimerHelper().getStopLivePreviewAgainFlow().collect {
                    reportEffectApply(this@BeautyComponentViewModel, false, true)
                }
            }
        }
        this.component?.manager?.let { manager ->
            val orientationFlow = manager.store.getTimerHelper().orientationFlow
            // This collector only logs orientation changes; it runs on the manager scope and is
            // cancelled and relaunched on every call.
            orientationJob?.cancel()
            orientationJob = manager.scope.launch {
                orientationFlow.collect {
                    BeautyLog.logInfo(TAG, "[collectOrientationChanged] orientation:$it")
                }
            }
        }
    }

    override fun clearComponent() {
        BeautyLog.logInfo(TAG, "[onDestroy]")
        // Clearing component first makes dataSource and every component lookup return null from
        // here on, before the user state is torn down.
        component = null
        setPreviewFragmentManager(null)
        lifecycleFragmentManager = null
        lifecycleScope = null
        onUserDestroy()
    }

    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        BeautyLog.logInfo(TAG, "[onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
        // Uid-bound UI references and the new-beauty flag are reset only on a real change. The
        // user state below is torn down even when the uid is the same.
        if (beforeUid != afterUid) {
            newBeautyState.tryEmit(false)
            lifecycleFragmentManager = null
            lifecycleScope = null
        }
        onUserDestroy()
        panelDialogCacheRepository?.let {
            BeautyLog.logInfo("BeautyPanelDialogCacheRepository", "[updateUid] lastUid:${it.id}, uid:$afterUid")
            // Example: with lastUid 100 and afterUid 200 the cache is dropped and lastUid becomes
            // 200; with afterUid 100 the cached panel data is kept.
            if (it.id != afterUid) {
                it.id = afterUid
                it.record = null
            }
        }
        checkInitDataSourceServerList.forEach {
            // After teardown every tracked kind goes back to Preparing, until the next
            // initDataComponentHandle checks it again.
            component?.manager?.store?.onBeautyDataReady(it.first, BeautyDataReadyState.Preparing)
        }
    }

    override fun onBind() {
        // Binding and unbinding both restart every effect's timing from now, so time spent unbound
        // is not counted.
        resetStatistics()
    }

    override fun onUnbind() {
        resetStatistics()
    }

    override fun updateComponentUserConfig() {
        super.updateComponentUserConfig()
        // Passes null so that the handler itself decides what to update from its current state.
        userConfigManager?.updateComponentUserConfig(null)
    }

    /**
     * Returns Failure without touching the store when the data source is offline or absent.
     * Otherwise it checks every tracked kind without stopping at the first failure, tells the
     * store Readied or Failure for each one, and returns Failure if any kind failed.
     */
    fun checkInitDataReadyState(): BeautyDataReadyState.BeautyDataReadyResult {
        val isBeautyDataOfflineMode = dataSource?.isBeautyDataOfflineMode() == true
        if (isBeautyDataOfflineMode) {
            BeautyLog.logWarn(TAG, "[checkInitDataReadyState] isBeautyDataOfflineMode:$isBeautyDataOfflineMode")
            return BeautyDataReadyState.BeautyDataReadyResult.Failure
        }
        val dataSource = dataSource ?: return BeautyDataReadyState.BeautyDataReadyResult.Failure
        var allDataReady: BeautyDataReadyState.BeautyDataReadyResult = BeautyDataReadyState.BeautyDataReadyResult.Readied
        checkInitDataSourceServerList.forEach {
            // Example: Skin, Face and Filter pass but Body fails; the store gets three Readied and
            // one Failure, and the method returns Failure.
            val new = DataSourceChecker.isServerDataSource(dataSource!!, it.first)
            BeautyLog.logInfo(TAG, "[checkInitDataReadyState] effectDataType:${it.first}, checkDataSourceServer result:$new")
            component?.manager?.store?.onBeautyDataReady(it.first, if (new) BeautyDataReadyState.BeautyDataReadyResult.Readied
            else BeautyDataReadyState.BeautyDataReadyResult.Failure)
            if (!new) {
                allDataReady = BeautyDataReadyState.BeautyDataReadyResult.Failure
            }
        }
        BeautyLog.logInfo(TAG, "[checkInitDataReadyState] allDataReady:$allDataReady")
        return allDataReady
    }

    /**
     * Each kind follows the same pattern: empty data releases the render and clears the flow,
     * absent state builds the repository (and its render when rendering is enabled), and anything
     * already built is only logged. This lets the method be called again without rebuilding live
     * repositories.
     */
    fun createEffectManage(scope: CoroutineScope) {
        val renderEffectEnable = component?.manager?.config?.renderEffectEnable == true
        BeautyLog.logInfo(TAG, "[createEffectManage] renderEffectEnable:$renderEffectEnable")
        // Built first because the skin repository and skin render take editItemState, and
        // EditEffectItemRepository itself takes partLightEffectState.
        if (editItemState.value != null) {
            BeautyLog.logInfo(TAG, "[createEditEffectItemRepo] already create, ignore!")
        } else {
            editItemState.tryEmit(EditEffectItemRepository(scope, partLightEffectState))
        }

        // 美型
        if (isAllSimpleFaceEffectDataEmpty()) {
            // With no face data in either format, the existing render is released and the face
            // flow is cleared; what counts as empty depends on the mode, as in
            // isAllSimpleFaceEffectDataEmpty.
            faceRenderManage?.let {
                it.effectRender?.release()
                it.effectRender = null
            }
            faceRenderManage = null
            faceEffectState.tryEmit(null)
            BeautyLog.logWarn(
                TAG,
                "[createFaceManage] isSimpleFaceEffectDataEmpty:${isSimpleFaceEffectDataEmpty()}, " +
                    "isNewSimpleFaceEffectDataEmpty:${dataSource?.getNewBodyEffectFlow()?.value?.isEmpty() == true}, ignore!"
            )
        } else if (faceEffectState.value == null && faceRenderManage == null) {
            val faceComponent = component ?: run {
                // A missing component abandons the whole pass at this point, so the later kinds
                // and the effectDataList collector are not set up either.
                ComponentChecks.fail("获取component的时机不对，请在组件生命周期内获取")
                return
            }
            val faceRepository = FaceEffectRepository(faceComponent.manager, scope, this)
            // The repository is published before its render exists; the render starts observing it
            // from a coroutine on the same scope.
            faceEffectState.tryEmit(faceRepository)
            if (renderEffectEnable) {
                val renderComponent = component ?: run {
                    ComponentChecks.fail("获取component的时机不对，请在组件生命周期内获取")
                    return
                }
                faceRenderManage = FaceEffectRender(renderComponent.manager, scope, this)
                scope.launch {
                    faceRepository.curFaceEffect.collect { effect ->
                        effect?.let { faceRenderManage?.renderEffect(it) }
                    }
                }
            }
        } else {
            BeautyLog.logWarn(TAG, "[createFaceManage] already create, ignore!")
        }

        // 美肤
        if (isSkinDataEmpty()) {
            // Skin render teardown also clears loadedEffects before releasing the native render,
            // so a rebuilt render starts with nothing loaded.
            skinRenderManage?.let {
                it.effectConfigs.clear()
                it.effectRender?.release()
                it.effectRender = null
            }
            skinRenderManage = null
            skinEffectState.tryEmit(null)
            BeautyLog.logWarn(TAG, "[createSkinManage] isSkinDataEmpty=true, ignore!")
        } else if (skinEffectState.value == null && skinRenderManage == null) {
            // A null statisticsReport is passed on as is; the repository is built with or without
            // it.
            val report = statisticsReport
            val skinComponent = component ?: run {
                ComponentChecks.fail("获取component的时机不对，请在组件生命周期内获取")
                return
            }
            val skinRepository = BeautyEffectRepository(skinComponent.manager, scope, editItemState, report)
            skinEffectState.tryEmit(skinRepository)
            if (renderEffectEnable) {
                skinRenderManage = BeautyEffectRender(scope, videoEffectApi, skinRepository, editItemState, dataSource)
            }
        } else {
            BeautyLog.logWarn(TAG, "[createSkinManage] already create, ignore!")
        }

        // 局部亮肤
        if (dataSource?.getDefaultFilterFlow()?.value == null || isSkinDataEmpty() || isAllSimpleFaceEffectDataEmpty()) {
            // Part light needs its own data plus non-empty skin and face data; when any of them is
            // missing, the render is released and the flow is cleared here.
            BeautyLog.logWarn(
                TAG,
                "[createPartLightManage] isPartLightEffectDataEmpty:${dataSource?.getDefaultFilterFlow()?.value == null}, " +
                    "isSkinDataEmpty:${isSkinDataEmpty()}, isAllSimpleFaceEffectDataEmpty:${isAllSimpleFaceEffectDataEmpty()}, ignore!"
            )
            partLightRenderManage?.let {
                it.effectRender?.release()
                it.effectRender = null
            }
            partLightRenderManage = null
            partLightEffectState.tryEmit(null)
        } else if (partLightEffectState.value != null) {
            BeautyLog.logWarn(TAG, "[createPartLightManage] already create, ignore!")
        } else {
            partLightEffectState.tryEmit(PartLightEffectRepository(scope))
            if (renderEffectEnable) {
                // This render reads both the part-light and the skin repository flows, so it is
                // created after the skin block above.
                partLightRenderManage = PartLightEffectNewRender(scope, videoEffectApi, partLightEffectState, skinEffectState, dataSource)
            }
        }

        // 智能美型
        if (dataSource?.getSelectedFlow()?.value == null || isAllSimpleFaceEffectDataEmpty()) {
            // The intelligent-shape manager needs its own data and face data; when either is
            // missing, the existing manager is released before the flow is cleared.
            BeautyLog.logWarn(
                TAG,
                "[createIntelligentManage] isIntelligentEffectDataEmpty:${dataSource?.getSelectedFlow()?.value == null}, " +
                    "isAllSimpleFaceEffectDataEmpty:${isAllSimpleFaceEffectDataEmpty()}, ignore!"
            )
            intelligentEffectState.value?.destroy()
            intelligentEffectState.tryEmit(null)
        } else if (intelligentEffectState.value != null) {
            BeautyLog.logWarn(TAG, "[createIntelligentManage] already create, ignore!")
        } else {
            // When component is null this kind is skipped silently, unlike the kinds above, which
            // also call ComponentChecks.fail.
            component?.let {
                intelligentEffectState.tryEmit(
                    IntelligentManage(it.manager, scope, it.viewModel as BeautyComponentViewModel)
                )
            }
        }

        // 美体
        val beautyMode = component?.manager?.config?.beautyMode
        // In Default mode only the old body data counts. In other modes the body is empty only
        // when both the old and the new data are null; for example, a null old value with a
        // present new value builds the manager.
        val bodyDataEmpty = if (beautyMode == BeautyMode.Default) {
            isBodyEffectDataEmpty()
        } else if (isBodyEffectDataEmpty()) {
            dataSource?.getNewBodyEffectFlow()?.value == null
        } else {
            false
        }
        // Body also requires face data, because BodyEffectManage is given faceEffectState to read
        // from.
        if (!bodyDataEmpty && !isAllSimpleFaceEffectDataEmpty()) {
            if (bodyEffectState.value != null) {
                BeautyLog.logWarn(TAG, "[createBodyManage] already create, ignore!")
            } else {
                component?.let {
                    bodyEffectState.tryEmit(
                        BodyEffectManage(scope, renderEffectEnable, faceEffectState, it.manager, getSwitchNewBeautyStateFlow(), statisticsReport)
                    )
                }
            }
        } else {
            BeautyLog.logWarn(
                TAG,
                "[createBodyManage] isBodyEffectDataEmpty:${isBodyEffectDataEmpty()}, " +
                    "isNewBodyEffectDataEmpty:${dataSource?.getNewBodyEffectFlow()?.value == null}, " +
                    "isAllSimpleFaceEffectDataEmpty:${isAllSimpleFaceEffectDataEmpty()}, ignore!"
            )
            bodyEffectState.value?.destroy()
            bodyEffectState.tryEmit(null)
        }

        // 滤镜与风格妆
        val isStyleUpEffectDataEmpty = dataSource?.getStyleFlow()?.value?.isEmpty() == true
        // Filter is torn down only when both the style-up list and the filter list are loaded and
        // empty; a null list makes its check false, so the build branch runs.
        if (isStyleUpEffectDataEmpty && dataSource?.getFilterFlow()?.value?.isEmpty() == true) {
            BeautyLog.logWarn(
                TAG,
                "[createFilterManage] isStyleUpEffectDataEmpty:${dataSource?.getStyleFlow()?.value?.isEmpty() == true}, " +
                    "isFilterEffectDataEmpty:${dataSource?.getFilterFlow()?.value?.isEmpty() == true}, ignore!"
            )
            // Filter render teardown releases both the single-effect render and the multi-effect
            // render.
            filterRenderManage?.let {
                it.commonEffectRender?.release()
                it.commonEffectRender = null
                it.styleEffectRender?.release()
                it.styleEffectRender = null
            }
            filterRenderManage = null
            filterEffectState.tryEmit(null)
        } else if (filterEffectState.value == null && filterRenderManage == null) {
            val report = statisticsReport ?: run {
                BeautyLog.logError(TAG, "filter repository: no statistics report yet")
                return
            }
            val filterComponent = component ?: run {
                ComponentChecks.fail("获取component的时机不对，请在组件生命周期内获取")
                return
            }
            // The filter repository and its render both read filterSourceState, which
            // initDataComponentHandle creates before this method runs.
            val filterRepository = FilterEffectRepository(filterComponent.manager, scope, filterSourceState, report)
            filterEffectState.tryEmit(filterRepository)
            if (renderEffectEnable) {
                filterRenderManage = FilterStyleEffectRender(scope, videoEffectApi, filterRepository, filterSourceState)
            }
        } else {
            BeautyLog.logWarn(TAG, "[createFilterManage] already create, ignore!")
        }

        // Launched on userScope, so it stops when onUserDestroy cancels that scope; if userScope
        // is null nothing is launched.
        effectDataListJob?.cancel()
        effectDataListJob = userScope?.launch {
            combine(
                skinEffectState,
                faceEffectState,
                bodyEffectState,
                filterEffectState,
                partLightEffectState
            ) { skin, face, body, filter, partLight ->
                listOfNotNull(skin, face, body, filter, partLight)
            }.collect {
                // Recomputed whenever any of the five flows emits, so building or clearing a
                // repository is reflected in effectDataList.
                effectDataList.value = it
            }
        }
    }

    /**
     * In Default mode only the old face list matters. In other modes both lists must be empty; for
     * example, an empty old list with three new items returns false, so face is built.
     */
    fun isAllSimpleFaceEffectDataEmpty(): Boolean {
        if (component?.manager?.config?.beautyMode == BeautyMode.Default) {
            return isSimpleFaceEffectDataEmpty()
        }
        return isSimpleFaceEffectDataEmpty() && dataSource?.getNewBodyEffectFlow()?.value?.isEmpty() == true
    }

    fun isBodyEffectDataEmpty(): Boolean {
        // Body data counts as empty only when its value is null, unlike the list-based checks
        // below.
        return dataSource?.getBodyEffectFlow()?.value == null
    }

    fun isSimpleFaceEffectDataEmpty(): Boolean {
        // A null list, or a missing data source, gives false here because of the == true
        // comparison; only a loaded, empty list counts as empty.
        return dataSource?.getBodyEffectFlow()?.value?.isEmpty() == true
    }

    fun isSkinDataEmpty(): Boolean {
        // Same null handling as isSimpleFaceEffectDataEmpty: only a loaded, empty skin list
        // returns true.
        return dataSource?.getBuffingFlow()?.value?.isEmpty() == true
    }

    fun isStylishMakeUpInBlackList(): Boolean {
        val blackList = component?.manager?.provider?.getPublessConfigManager()?.getBlackListFlow()?.value
        BeautyLog.logInfo(TAG, "isStylishMakeUpInBlackList blackList:$blackList")
        // True only when the blacklist contains the exact entry "stylishMakeUp"; a missing list
        // returns false.
        return blackList?.contains("stylishMakeUp") == true
    }

    fun onUserDestroy() {
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        // The scope is cancelled first, so that observers and the effectDataList collector stop
        // before the renders and repositories they read are released.
        userScope?.cancel()
        userScope = null
        skinRenderManage?.let {
            it.effectConfigs.clear()
            it.effectRender?.release()
            it.effectRender = null
        }
        partLightRenderManage?.let {
            it.effectRender?.release()
            it.effectRender = null
        }
        faceRenderManage?.let {
            it.effectRender?.release()
            it.effectRender = null
        }
        filterRenderManage?.let {
            it.commonEffectRender?.release()
            it.commonEffectRender = null
            it.styleEffectRender?.release()
            it.styleEffectRender = null
        }
        // The intelligent-shape and body managers are released before their flows are cleared,
        // because once a flow is null its manager can no longer be reached here.
        intelligentEffectState.value?.destroy()
        skinRenderManage = null
        partLightRenderManage = null
        faceRenderManage = null
        filterRenderManage = null
        intelligentEffectState.tryEmit(null)
        faceEffectState.tryEmit(null)
        skinEffectState.tryEmit(null)
        bodyEffectState.value?.destroy()
        bodyEffectState.tryEmit(null)
        // Every repository flow ends up null, so the next createEffectManage treats every kind as
        // not yet built.
        filterSourceState.tryEmit(null)
        filterEffectState.tryEmit(null)
        editItemState.tryEmit(null)
        partLightEffectState.tryEmit(null)
        userConfigManager = null
    }

    fun parseUserConfig() {
        BeautyLog.logInfo(TAG, "[parseUserConfig]")
        // Does nothing when userScope is null; otherwise it starts loadUserConfig without waiting
        // for it to finish.
        userScope?.launch {
            userConfigManager?.parseUserConfig()
        }
    }

    override fun toString(): String {
        // Returns only the tag, so log lines that print this view model show its name rather than
        // its fields.
        return TAG
    }

    /**
     * Returns Failure at once in offline mode. Otherwise it waits for the data source to reload
     * unready data on userScope, then runs checkInitDataReadyState again so the store gets fresh
     * per-kind states.
     */
    suspend fun reloadComponentUnreadyInitData(): BeautyDataReadyState.BeautyDataReadyResult {
        val isBeautyDataOfflineMode = dataSource?.isBeautyDataOfflineMode() == true
        if (isBeautyDataOfflineMode) {
            BeautyLog.logWarn(TAG, "[reloadComponentUnreadyInitData] isBeautyDataOfflineMode:$isBeautyDataOfflineMode")
            return BeautyDataReadyState.BeautyDataReadyResult.Failure
        }
        userScope?.launch {
            dataSource?.run {
                fetchAndPrepareSkinEffect()
                getAndUpdateSimpleFaceEffectList()
                getAndUpdateFilterEffectList()
                reloadBodyEffect()
            }
        }?.join()
        val initDataReadyState = checkInitDataReadyState()
        BeautyLog.logInfo(TAG, "[reloadComponentUnReadyInitData] initDataReadyState:$initDataReadyState")
        return initDataReadyState
    }

    /**
     * Clears the filter's common and style effects, the body parameters and the applied edit item;
     * kinds that are not built are skipped.
     */
    suspend fun resetEffect() {
        BeautyLog.logInfo(TAG, "resetEffect")
        filterEffectState.value?.let {
            BeautyLog.logInfo("FilterEffectRepository", "resetEffect")
            it.updateCommonFilterEffect(null, null)
            it.updateStyleFilterEffect(null)
        }
        bodyEffectState.value?.resetData()
        editItemState.value?.updateCurEditEffectItem(null, false)
    }

    fun resetStatistics() {
        BeautyLog.logInfo(TAG, "[resetStatistics]")
        val report = statisticsReport
        if (report != null) {
            val map = report.startTimes
            BeautyLog.logInfo("BeautyStatisticsReport", "[resetStatistics] start, mEffectStartTimeMap:$map")
            // Every existing entry gets the same current time in place, and keys are neither added
            // nor removed. For example, at time 9000 the map {a=1000, b=2500} becomes {a=9000,
            // b=9000}.
            val iterator = map.entries.iterator()
            val time = System.currentTimeMillis()
            while (iterator.hasNext()) {
                iterator.next().setValue(time)
            }
            BeautyLog.logInfo("BeautyStatisticsReport", "[resetStatistics] end, mEffectStartTimeMap:$map")
        }
    }

    fun setPreviewFragmentManager(manager: FragmentManager?) {
        previewFragmentManager = manager
        BeautyLog.logInfo(TAG, "set previewFragmentManager@${manager?.hashCode()}")
    }

    suspend fun switchNewBeautyState(now: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "[switchNewBeautyState] beautyMode:${component?.manager?.config?.beautyMode}, now:$now, last:${getSwitchNewBeautyStateFlow().value}"
        )
        // The one-shot event fires only on a real change, while the state flow below is always
        // set. Setting it to an equal value does not notify its collectors.
        if (getSwitchNewBeautyStateFlow().value != now) {
            switchNewBeautyEvent.emit(now)
        }
        getSwitchNewBeautyStateFlow().emit(now)
        // The version is reported as 1 for the new beauty and 2 for the old one.
        component?.manager?.store?.userConfigHolder()?.setLastBeautyVersion(if (now) 1 else 2)
        // 记录新旧美颜的选择，下次启动时使用
        BeautyPrefs.get().edit().putBoolean("mbl_new_beauty_811_key", now).apply()
    }

    fun updateBeautyEffectUpdateStatus(updating: Boolean) {
        BeautyLog.logInfo(TAG, "[updateBeautyEffectUpdateStatus] updating:$updating")
        // Changes this flag only; nothing in the view model reads it back.
        beautyEffectUpdating.tryEmit(updating)
    }

    companion object {
        /**
         * Also used as the tag of the statistics calls in reportEffectApply.
         */
        private const val TAG = "BeautyComponentViewModel"

        /**
         * 上报各美颜子项的应用或取消
         */
        @JvmStatic
        fun reportEffectApply(viewModel: BeautyComponentViewModel, isApply: Boolean, useParams: Boolean) {
            // Snapshots the current value of every repository before reporting anything, then
            // reports face, filter common, filter style, body and skin in that order. Kinds that
            // are not built yield null and are skipped.
            val faceEffect = viewModel.faceEffectState.value?.curFaceEffect?.value
            val filterRepository = viewModel.filterEffectState.value
            val commonEffect = filterRepository?.commonEffectState?.value
            val styleEffect = filterRepository?.styleEffectState?.value
            val bodyEffect = viewModel.bodyEffectState.value?.bodyEffectRepository?.bodyEffectFlow?.value
            val skinRepository = viewModel.skinEffectState.value
            val skinEffect = skinRepository?.currentEffectFlow?.value?.value
            val skinParamMap = skinRepository?.effectMapFlow?.value
            BeautyReportUtils.reportFaceEffectApply(viewModel.statisticsReport, faceEffect, isApply, useParams, TAG)
            val report = viewModel.statisticsReport
            if (commonEffect != null) {
                if (isApply) {
                    System.currentTimeMillis()
                    BeautyReportUtils.reportEffectApply2(commonEffect, report)
                } else {
                    System.currentTimeMillis()
                    BeautyReportUtils.reportEffectCancel(commonEffect, report, useParams)
                }
            }
            if (styleEffect != null) {
                if (isApply) {
                    // The style effect marks its report time before both the apply and the cancel
                    // report.
                    styleEffect.updateTimestamp()
                    BeautyReportUtils.reportEffectApply2(styleEffect, report)
                } else {
                    styleEffect.updateTimestamp()
                    BeautyReportUtils.reportEffectCancel(styleEffect, report, useParams)
                }
            }
            // Body parameters are reported only when a face effect is present and its isInvalid()
            // returns true.
            if (faceEffect != null && faceEffect.isInvalid()) {
                val bodyReport = viewModel.statisticsReport
                if (bodyEffect != null) {
                    val params = bodyEffect.useParams
                    BeautyLog.logInfo(
                        "BeautyStatisticsReportContentBeautyComponentViewModel",
                        "---[reportBodyEffectApply] isApply=$isApply, useParams:${params.value}-----"
                    )
                    val pre = bodyReport?.getBeautyVersionPrefix()
                    for ((key, param) in params.value) {
                        // The statistics effect map is keyed by the report's version prefix
                        // followed by the parameter key; parameters with no matching ServerEffect
                        // are skipped.
                        val serverEffect = bodyReport?.getEffectMap()?.get("$pre$key") as ServerEffect?
                        if (isApply) {
                            // On apply, only parameters with a non-zero value are reported; on
                            // cancel, every matched parameter is reported, zero values included.
                            if (param.curValue != 0f && serverEffect != null && bodyReport != null) {
                                bodyReport.applyBasicBeauty(param.curValue, serverEffect.id, serverEffect.name, key, true)
                            }
                        } else if (serverEffect != null && bodyReport != null) {
                            bodyReport.cancelBasicBeauty(
                                serverEffect.id,
                                serverEffect.name,
                                key,
                                param.curValue,
                                useParams
                            )
                        }
                    }
                }
            }
            val skinReport = viewModel.statisticsReport
            BeautyLog.logInfo(
                "BeautyStatisticsReportContentBeautyComponentViewModel",
                "-------- reportEffectApply: isApply=$isApply, 磨皮/美白/清晰 --------"
            )
            // The base skin parameters are reported first, then the parameter map below.
            if (skinEffect != null) {
                BeautyReportUtils.reportDefaultEffect(skinEffect, skinReport, isApply, useParams)
            }
            if (skinParamMap != null) {
                for ((_, state) in skinParamMap) {
                    // Only entries whose operationType equals 3 are reported from the skin parameter
                    // map.
                    if (state.value.operationType == 3) {
                        BeautyReportUtils.reportDefaultEffect(state.value, skinReport, isApply, useParams)
                    }
                }
            }
            if (skinRepository == null) {
                return
            }
            // The reported flag is set on the skin repository only; when no skin repository
            // exists, the method returns without setting anything.
            skinRepository.isClearTopicAndSkinTopicReported = true
        }
    }
}
