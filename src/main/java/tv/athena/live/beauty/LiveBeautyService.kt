/*
 * Builds and runs one live beauty session from an ILiveBeautyConfig and exposes it through
 * ILiveBeautyService and ILiveBeautyVideoEffectProvider. The constructor creates a CommonService
 * and pulls the beauty kit, data holder, channel info, data store and video effect service from
 * it. It then creates the configured components inside a SynchronizedComponentContext and writes
 * process-wide settings into BeautyModes and shared preferences. Finally it launches coroutines on
 * its own scope that load effect resources, save the user config and forward live status. Most
 * public methods delegate to a component API looked up in the component context, to the data
 * holder, to the channel info, or to flows held by CommonService. destroy undoes the constructor,
 * updateUid resets per-user state and restarts resource loading, and the preview layout methods
 * rebuild the touch layout and tell listening components about it.
 */
package tv.athena.live.beauty

import android.graphics.RectF
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope

import kotlin.Lazy

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.api.ILiveBeautyVideoEffectProvider
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.beauty.component.common.bubble.BubbleManager
import tv.athena.live.beauty.component.common.init.EffectConfigCheck
import tv.athena.live.beauty.component.common.perf.DebugPerformancePanelController
import tv.athena.live.beauty.component.common.promotion.PromotionManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.component.matting.api.IMattingComponentApi
import tv.athena.live.beauty.component.preview.api.IFocusComponentApi
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.LiveBeautyKitCommonDataService
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import tv.athena.live.beauty.core.api.IEffectResourceLoadResultCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.ILiveBeautyEventHandler
import tv.athena.live.beauty.core.api.bean.BeautyDataCheckType
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.CheckEffectResType
import tv.athena.live.beauty.core.api.bean.EffectType
import tv.athena.live.beauty.core.data.CoreDataImpl
import tv.athena.live.beauty.core.venus.VenusHandleCore
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.newui.LiveBeautyPanelApiImpl
import tv.athena.live.videoeffect.api.IVideoEffectService

import unnamed.AxisCenter
import unnamed.BaseComponentViewModel
import unnamed.BeautyBaseComponent
import unnamed.BeautyConfigBase
import unnamed.BeautyDataHolder
import unnamed.BeautyDataType
import unnamed.BeautyEngineInjector
import unnamed.BeautyEventHandler
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BeautyModes
import unnamed.BeautySdkLifecycle
import unnamed.BeautyService
import unnamed.CommonResourceAdapter
import unnamed.ComponentLog
import unnamed.ComponentMapBuilder
import unnamed.DefaultChannelConfig
import unnamed.EffectConfigStatus
import unnamed.EntryBubbleInfo
import unnamed.EntryInfo
import unnamed.LiveState
import unnamed.EventRouter
import unnamed.ExceptionHandler
import unnamed.FragmentHost
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.OldDataMigrationProvider
import unnamed.PreviewContainerListener
import unnamed.PrimaryResourceAdapter
import unnamed.PromotionEffectServiceImpl
import unnamed.SBInfo
import unnamed.ShapeTitleMapper
import unnamed.SharedPrefsUtils
import unnamed.SynchronizedComponentContext
import unnamed.VideoSizeAndStickerPositions

class LiveBeautyService(private val config: ILiveBeautyConfig) : ILiveBeautyService, ILiveBeautyVideoEffectProvider {

    /**
     * Computed on every access and carries hashCode, so log lines from two live instances can be
     * told apart; the same hashCode keys this instance in BeautySdkLifecycle.
     */
    private val logTag: String get() = "LiveBeautyService@${hashCode()}"

    var job: Job? = null

    private val initPath = config.hostName + "/android/live/beauty/init"
    /**
     * Work runs on the Default dispatcher under a SupervisorJob, so one failed child such as a
     * reload or a config-saving collector does not cancel its siblings.
     */
    private val scope = CoroutineScope(
        Dispatchers.Default +
                SupervisorJob() +
                ExceptionHandler(CoroutineExceptionHandler)
    )

    private val commonService: CommonService
    private val coreService: LiveBeautyKit
    private val liveController: BeautyDataHolder
    private val configDelegate: LiveBeautyKitCommonDataService
    private val dataStore: CoreDataImpl
    private val videoEffectService: IVideoEffectService
    /**
     * Declared lazy so the lambda can hand the service itself to the context, but it is forced
     * during construction when viewManager is built, so it always exists before components are set
     * up.
     */
    private val beautyComponentManager: Lazy<SynchronizedComponentContext>
    private val componentManager: SynchronizedComponentContext
        get() = beautyComponentManager.value

    /**
     * Also forced during construction, because PromotionManager receives
     * previewLayoutHandler.value.
     */
    private val previewLayoutHandler: Lazy<FragmentHost>
    private val viewManager: EventRouter
    private val promotionManager: PromotionManager

    /**
     * Created on the first getLiveBeautyPanelApi call; destroy reads value too, so it creates the
     * panel API there if no caller has asked for it yet.
     */
    private val beautyPanelApi: Lazy<LiveBeautyPanelApiImpl>
    /**
     * Kotlin's default lazy is synchronized, so the first access from the constructor's coroutine
     * on the Default dispatcher and a caller thread still yields a single EffectConfigCheck.
     */
    private val effectConfigCheck: Lazy<EffectConfigCheck>

    private val initManager: EffectConfigCheck
        get() = effectConfigCheck.value

    /**
     * Nothing is collected until setEffectResourceLoadResultCallback reads value; from then on
     * every effectConfigStatus emission is turned into a ready state and passed to whatever
     * callback initManager holds at that moment. Later reads return the cached Job, so the
     * collector starts only once.
     */
    private val initDataStateJob: Lazy<Job>
    private val bubbleManager: BubbleManager

    /**
     * Holds the running reload so the constructor and updateUid can cancel the previous load
     * before starting another one.
     */
    private var initDataJob: Job? = null

    private val previewLayout: FragmentHost
        get() = previewLayoutHandler.value


    init {
        BeautyLog.logInfo(logTag, "////////////// init ///////////////// beauty_ver=1.4.55-yycam-108-video-source-pipeline")
        // The SDK's helpers (SafeContextWrapper) read strings, files and services through this.
        tv.athena.live.beauty.utils.beautyInjectContext = config.context

        // The config's own resource adapter wins; when it is null, BeautyMode.Primary gets a
        // PrimaryResourceAdapter and every other mode gets a CommonResourceAdapter.
        commonService = CommonService(
            scope,
            config,
            config.resourceAdapter ?: run {
                val context = config.context
                val beautyMode = config.beautyMode
                BeautyLog.logInfo("ResourceAdapterFactory", "[createResourceAdapter] beautyMode:$beautyMode")
                if (beautyMode == BeautyMode.Primary) PrimaryResourceAdapter(context) else CommonResourceAdapter(context)
            }
        )
        // These fields all come from commonService, so they must be assigned after it is built.
        coreService = commonService.getBeautyCore()
        liveController = commonService.getTimerHelper()
        configDelegate = coreService.getCommonDataService()
        dataStore = coreService.getDataManager()
        videoEffectService = coreService.getVideoEffectService()
        beautyComponentManager = lazy { SynchronizedComponentContext(BeautyManager(scope, config, commonService, dataStore)) }
        DebugPerformancePanelController(config.hostName, scope, commonService, videoEffectService)
        previewLayoutHandler = lazy { FragmentHost() }
        // Reading componentManager here forces the lazy component context.
        viewManager = EventRouter(componentManager)
        // Uses the context's owner and forces the FragmentHost, so both exist as soon as the
        // constructor finishes.
        promotionManager = PromotionManager(componentManager.owner, previewLayoutHandler.value, viewManager)

        beautyPanelApi = lazy { LiveBeautyPanelApiImpl(componentManager, promotionManager, viewManager) }
        effectConfigCheck = lazy { commonService.getInitManager() }
        // The launch happens only when the lazy value is first read, not here.
        initDataStateJob = lazy {
            scope.launch {
                commonService.getEffectConfigStatus().collect {
                    initManager.resultCallback?.onLoadResult(EffectConfigCheck.toReadyState(it))
                }
            }
        }
        bubbleManager = BubbleManager(componentManager.owner)

        BeautyLog.logInfo("LiveBeautyService", "new LiveBeautyService:${hashCode()}")

        //记录进入预览的次数
        val entryPreviewCount = SharedPrefsUtils.getDefaultPreferences()
            .getLong(SP_KEY_ENTRY_PREVIEW_ENTRY_COUNT, 0) + 1
        // A missing key reads as 0, so the first construction stores 1; a stored 4 becomes 5.
        // apply() writes the new value in the background.
        BeautyLog.logInfo("PromotionManage", "set entryPreviewCount=$entryPreviewCount")
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putLong(SP_KEY_ENTRY_PREVIEW_ENTRY_COUNT, entryPreviewCount).apply()


        //注入特效缓存根路径
        val effectCacheRootDirPath = config.effectCacheRootDirPath
        LogUtils.logPair("set injectOutEffectCacheRootDirPath:", effectCacheRootDirPath, "Injects")
        // BeautyModes fields are shared across instances, so the most recently constructed service
        // decides these values for all of them.
        BeautyModes.effectCacheRootDirPath = effectCacheRootDirPath

        //注入sentinel的缓存路径
        val sentinelEffectCacheDirPath = config.sentinelEffectCacheDirPath
        LogUtils.logPair("set injectOutSentinelEffectCacheDirPath:", sentinelEffectCacheDirPath, "Injects")
        BeautyModes.sentinelEffectCacheDirPath = sentinelEffectCacheDirPath

        //注入美颜模式
        val beautyMode = config.beautyMode
        BeautyLog.logInfo("Injects", "set injectBeautyMode:$beautyMode")
        BeautyModes.beautyMode = beautyMode

        //注入是否禁用所有toast
        BeautyModes.disableAllToast = config.disableAllToast

        // Only runs when a uid is configured.
        config.uid?.let { uid -> LiveBeautyCacheHelper.cacheUseLiveBeautyUser(uid.toLong()) }
        // Goes through setChannelConfig so a constructor-supplied channel config takes the same
        // logging and delegate path as a later call.
        config.channelConfig?.let { channelConfig ->
            setChannelConfig(channelConfig)
        }
        // Reports this instance as alive under its hashCode; destroy reports false under the same
        // key.
        BeautySdkLifecycle.updateServiceState(hashCode(), true)
        coreService.updateUid(config.uid)

        //存储特效缓存根路径
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putString(SP_KEY_EFFECT_CACHE_ROOT_DIR_PATH, config.effectCacheRootDirPath)
            .apply()
        BeautyLog.logInfo("LiveBeautyService", "[init] effectCacheRootDirPath:${config.effectCacheRootDirPath}")

        //初始化组件
        val components = config.components
        ComponentLog.info("BeautyRoomComponentManager", "initComponent($components)")
        // Setup runs under the context lock. Each configured class is mapped to an empty ArrayMap,
        // and a null component list adds nothing. The created flag makes onCreate run at most once
        // per context, even if this block ran again.
        synchronized(componentManager.lock) {
            val builder = ComponentMapBuilder()
            components?.forEach { clazz ->
                builder.map[clazz] = ArrayMap<Any, Any>()
            }
            componentManager.addComponents(builder.build())
            componentManager.setupComponents()
            if (!componentManager.created) {
                for (clazz in componentManager.components.keys) {
                    componentManager.components[clazz]?.onCreate()
                }
                componentManager.created = true
            }
        }
        // Runs after creation and outside the lock, giving every BeautyBaseComponent a reference
        // to this service.
        componentManager.forEachComponent {
            if (it is BeautyBaseComponent<*, *, *>) {
                it.setBeautyService(LiveBeautyService@ this)
                // The ovo types a component shows are the ones the data layer fetches (and caches).
                it.getPermissions()?.forEach { typeName ->
                    if (!dataStore.ovoConfigManager.requiredTypeNames.contains(typeName)) {
                        dataStore.ovoConfigManager.requiredTypeNames.add(typeName)
                    }
                }
            }
        }

        // Marks both data types as selected before the reload below starts.
        commonService.onEffectSelected(BeautyDataType.VenusModel)
        // The effect engine creates its context only once it has the Venus model directory.
        scope.launch { VenusHandleCore.initVenues(videoEffectService, config) }
        commonService.onEffectSelected(BeautyDataType.UserConfigType)
        commonService.promotionEffectService = PromotionEffectServiceImpl(componentManager.owner)
        BeautyLog.logInfo(
            "CommonService",
            "attachPromotionEffectService promotionEffectService:${commonService.promotionEffectService}"
        )

        //初始化美颜数据
        initDataJob?.cancel()
        // Loading is asynchronous, so the constructor returns before effect resources are ready;
        // callers learn of readiness through effectConfigStatus, checkEffectResourceReadyState or
        // the load result callback.
        initDataJob = scope.launch { initManager.reloadEffectResource(componentManager) }

        // Saves the user config on every explicit save event; this and the two collectors below
        // run until the scope is cancelled.
        // saveUserConfig itself emits its save time into this flow; an event no later than the
        // last save is that echo and is skipped, or each save would start the next one.
        scope.launch {
            var lastSaveTime = 0L
            commonService.userConfigHolder().getSaveUserConfigFlow().collect { time ->
                if (time > lastSaveTime) {
                    commonService.userConfigHolder().saveUserConfig()
                    lastSaveTime = System.currentTimeMillis()
                }
            }
        }
        // Saves the user config again on every live status emission, so a status change also
        // persists the current settings.
        scope.launch {
            commonService.getTimerHelper().liveStatusFlow().collect {
                commonService.userConfigHolder().saveUserConfig()
            }
        }
        // A separate collector from the one above, so status changes reach CommonService even
        // while a save is in progress.
        scope.launch {
            commonService.getTimerHelper().liveStatusFlow().collect {
                commonService.onLiveStatusChanged(it is LiveState.LiveOnAirState)
            }
        }

        // Both injectors are optional: a failed lookup returns null and the call is skipped.
        // destroy calls release on the same two lookups.
        AxisCenter.ServiceLookup.getService(BeautyService::class.java)?.injectBeautyService(
            componentManager,
            dataStore,
            videoEffectService,
            config
        )
        AxisCenter.ServiceLookup.getService(BeautyEngineInjector::class.java)?.injectBeautyService(
            componentManager,
            dataStore,
            videoEffectService,
            config
        )


    }

    /**
     * Suspends until the async check finishes; the lambda only logs an error state, and the Int
     * result is returned as produced.
     */
    override suspend fun checkBeautyReadyState(fragmentManager: FragmentManager): Int {
        val result = initManager.checkBeautyReadyState(
            componentManager,
            fragmentManager,
        ) {
            BeautyLog.logError("LiveBeautyService", "[checkBeautyReadyState] init state error: offline live refused")
        }
        LogUtil.logInt(result, "[checkBeautyReadyState] result:", "LiveBeautyService")
        return result
    }

    /**
     * The answer is just whether the config check's data source is enabled at the moment of the
     * call.
     */
    override fun checkEffectResourceReady(effectResLevel: CheckEffectResType): Boolean {
        return initManager.dataSource.isEnabled()
    }

    /**
     * When the current status is enabled, it is mapped through toReadyState. When it is disabled
     * and CommonService is in offline data mode, the result is Ready(true), and the registered
     * callback is also told right away. A disabled status outside offline mode is mapped through
     * toReadyState.
     */
    override fun checkEffectResourceReadyState(type: BeautyDataCheckType): BeautyDataReadyState {
        val configCheck = initManager
        BeautyLog.logInfo("EffectConfigCheck", "[checkEffectResourceReadyState] beautyDataCheckType:$type")
        val service = configCheck.component
        val configStatus = service.getEffectConfigStatus().value
        BeautyLog.logInfo("EffectConfigCheck", "[getReadyState] configStatus=$configStatus")
        val readyState: BeautyDataReadyState
        if (!configStatus.isEnable()) {
            val isOfflineMode = service.isBeautyDataOfflineMode()
            LogUtil.logBool("[getReadyState] isBeautyDataOfflineMode:", "EffectConfigCheck", isOfflineMode)
            if (isOfflineMode) {
                readyState = BeautyDataReadyState.Offline(true)
                configCheck.resultCallback?.onLoadResult(readyState)
            } else {
                readyState = EffectConfigCheck.toReadyState(configStatus)
            }
        } else {
            readyState = EffectConfigCheck.toReadyState(configStatus)
        }
        BeautyLog.logInfo("EffectConfigCheck", "[getReadyState] readyState:$readyState")
        return readyState
    }

    /**
     * When confirm is true, the last-operator flag is cleared on every sticker in both position
     * lists and the local positions are dropped. When it is false, the first sticker whose name
     * equals lastSticker()'s name is re-emitted on stickerEvents after the local positions are
     * cleared.
     */
    override fun confirmLastStick(confirm: Boolean) {
        LogUtil.logBool(
            "rollBackLastStickerPosition confirm = ",
            "LiveBeautyService",
            confirm
        )
        if (confirm) {
            commonService.run {
                stickerPositions.value?.apply {
                    this.stickerPositions.forEach {
                        it.lastOperator = false
                    }
                }

                localStickerPositions.value?.apply {
                    this.stickerPositions.forEach {
                        it.lastOperator = false
                    }
                }

                BeautyLog.logInfo(
                    "LiveBeautyService",
                    "rollBackLastStickerPosition stickerPositions = " + stickerPositions.value?.stickerPositions
                )
                updateLocalStickerPositions(null)
            }
        } else {
            commonService.run {
                stickerPositions.value?.apply {
                    this.stickerPositions.forEach {
                        // If lastSticker() is null the right side is null, so only a sticker whose
                        // name is null can match.
                        if (it.name == lastSticker()?.name) {
                            updateLocalStickerPositions(null)
                            stickerEvents.tryEmit(it)
                            // forEach is inline, so this return leaves confirmLastStick entirely;
                            // a match in stickerPositions means localStickerPositions is never
                            // scanned.
                            return
                        }
                    }
                }

                localStickerPositions.value?.apply {
                    this.stickerPositions.forEach {
                        if (it.name == lastSticker()?.name) {
                            updateLocalStickerPositions(null)
                            stickerEvents.tryEmit(it)
                            return
                        }
                    }
                }
            }
        }
    }

    override fun debugLive(mockHit: Boolean) {
        liveController.debugLive(mockHit)
    }

    override fun debugPk(mockHit: Boolean
    ) {
        liveController.debugPk(mockHit)
    }

    override fun destroy() {
        BeautyLog.logInfo(logTag, "////////////// destroy /////////////////")
        BeautySdkLifecycle.updateServiceState(hashCode(), false)

        // This coroutine is not awaited, so the synchronous teardown below proceeds at once and
        // may finish before the panels close.
        scope.launch {
            (getBeautyComponentApi(IBeautyComponentApi::class.java) as? IBeautyComponentApi)?.holdOnComponentAllRender(true)

            (getBeautyComponentApi(IMattingComponentApi::class.java) as? IMattingComponentApi)?.reset()

            try {
                // resetAll gets at most 2000 ms. On timeout the exception is caught and only
                // logged, so the coroutine ends without failing the scope.
                withTimeout(2000) {
                    videoEffectService.destroy()
                }
            } catch (e: TimeoutCancellationException) {
                BeautyLog.logError("LiveBeautyService", "[onDestroy] destroyAllComponentScope timeout! occurTime:${System.currentTimeMillis()}")
            }
            scope.cancel()
        }

        ComponentLog.info("BeautyRoomComponentManager", "deInitComponent  $componentManager")
        // Every component gets onDestroy before the maps are emptied, all under the same lock the
        // constructor used; the cache is guarded by its own lock.
        synchronized(componentManager.lock) {
            for (clazz in componentManager.components.keys) {
                componentManager.components[clazz]?.onDestroy()
            }
            componentManager.components.clear()
            componentManager.componentApis.clear()
        }
        synchronized(componentManager.cacheLock) {
            componentManager.cache.clear()
        }

        // The panel API loses its event handler and has its scope cancelled before it is hidden.
        beautyPanelApi.value.eventHandler = null
        beautyPanelApi.value.scope.cancel()
        beautyPanelApi.value.hide()

        previewLayout.reset()
        promotionManager.reset()

        BeautyLog.logInfo("BubbleManage", "reset")
        // Same bubble reset as in updateUid: the scope is cancelled and dropped.
        bubbleManager.bubbleScope?.cancel()
        bubbleManager.bubbleScope = null

        AxisCenter.ServiceLookup.getService(BeautyService::class.java)
            ?.release()
        AxisCenter.ServiceLookup.getService(BeautyEngineInjector::class.java)
            ?.release()
    }

    // 收集各组件的预览容器监听并依次通知
    private fun notifyPreviewContainerPrepare(
        layout: ViewGroup,
        fragmentManager: FragmentManager,
        previewTouchLayout: PreviewTouchLayout
    ) {
        // Only components implementing PreviewContainerListener take part.
        val listeners = ArrayList<PreviewContainerListener>()
        componentManager.forEachComponent {
            if (it is PreviewContainerListener) {
                listeners.add(it)
            }
        }
        // Lower priority values are notified first; sortWith is stable, so equal priorities keep
        // the context's iteration order.
        listeners.sortWith(compareBy { it.priority })
        listeners.forEach {
            it.onPreviewContainerPrepare(layout, fragmentManager, previewTouchLayout)
        }
        // Replaces any earlier release callback. The stored lambda releases the same listeners in
        // the same order with this touch layout.
        previewLayoutHandler.value.releaseCallback = {
            listeners.forEach { it.onPreviewContainerRelease(previewTouchLayout) }
        }
    }

    /**
     * Only flips the flag on the config object; nothing else is told here.
     */
    override fun enableIntelligentShape(enable: Boolean) {
        LogUtil.logBool("enableIntelligentShape ", "LiveBeautyService", enable)
        config.enableIntelligentShape = enable
    }

    override fun exportUserConfig(): String {
        return commonService.exportUserConfig()
    }

    /**
     * Returns null when the context has no API for the class.
     */
    override fun <T : IComponentApi> getBeautyComponentApi(apiClass: Class<T>?): T? {
        return componentManager.getComponentApi(apiClass)
    }

    override val beautyModifyStatus: MutableSharedFlow<ModifyType>
        get() = commonService.modifyEvents

    private val effectConfigStatusFlow: StateFlow<Boolean> by lazy {
        val effectConfigStatus = commonService.getEffectConfigStatus()
        commonService.getEffectConfigStatus().map { it.isEnable() }.stateIn(
            scope,
            SharingStarted.Eagerly,
            effectConfigStatus.value.isEnable()
        )
    }

    /**
     * The first call builds a StateFlow shared eagerly on the service scope, and later calls
     * return the same one. Its first value is read then from effectConfigStatus, and later values
     * come from effectStatusFlow mapped to isEnable.
     */
    override fun getEffectConfigStatus(): StateFlow<Boolean> {
        return effectConfigStatusFlow
    }

    override fun getExternalEffectHandler(): IExternalEffectHandler? {
        // Null when no effect component is configured.
        return componentManager.getComponentApi(IEffectComponentApi::class.java)?.externalEffectHandler
    }

    override fun getLightDetectionApi(): ILightDetectionApi? {
        // Null when no light component is configured.
        return componentManager.getComponentApi(ILightComponentApi::class.java)?.getLightDetectionApi()
    }

    override fun getLiveBeautyPanelApi(): ILiveBeautyPanelApi {
        return beautyPanelApi.value
    }

    override fun getLocalStickerPositions(): StateFlow<VideoSizeAndStickerPositions?> {
        return commonService.localStickerPositions
    }

    override fun getPanelEntryStateFlow(): StateFlow<EntryInfo> {
        return promotionManager.panelEntryFlow
    }

    override fun getPreviewEntryBubbleStateFlow(): StateFlow<EntryBubbleInfo> {
        return bubbleManager.previewBubbleFlow
    }

    override fun getStickerPositions(): StateFlow<VideoSizeAndStickerPositions?> {
        return commonService.stickerPositions
    }

    override fun getVideoEffectService(): IVideoEffectService {
        return coreService.getVideoEffectService()
    }

    override fun isAllComponentUserConfigUpdated(): SharedFlow<Long> {
        return commonService.userConfigHolder().getSaveUserConfigFlow()
    }

    override fun isBeautyClose(): Boolean {
        // Reads a flag from default preferences, with false when the key is absent; this class
        // never writes that key.
        val blackListBeautyClose = SharedPrefsUtils.getBooleanSafe(
            SharedPrefsUtils.getDefaultPreferences(),
            SP_KEY_ONLY_COPY_TEXTURE,
            false
        )
        return blackListBeautyClose
    }

    override fun isStylishMakeUpInBlackList(): Boolean {
        // The == true comparison turns a missing beauty component into false.
        return componentManager.getComponentApi(IBeautyComponentApi::class.java)?.isStylishMakeUpInBlackList() == true
    }

    override fun isUserConfigReady(): StateFlow<Boolean> {
        return commonService.userConfigHolder().isUserConfigReady
    }

    override fun noticeAllowBeautyPreviewDialog() {
        BeautyLog.logInfo(logTag, "[noticeAllowBeautyPreviewDialog]")
        commonService.apply {
            BeautyLog.logInfo("CommonService", "[updatePreviewDialogAllowState] allow:true")
            previewDialogAllowFlow.tryEmit(true)
        }
    }

    /**
     * Does the same as the no-argument overload: it only emits true on previewDialogAllowFlow.
     */
    override fun noticeAllowBeautyPreviewDialog(fragmentManager: FragmentManager, scope: LifecycleCoroutineScope) {
        BeautyLog.logInfo(logTag, "[noticeAllowBeautyPreviewDialog] with biz fragmentManager")
        commonService.apply {
            BeautyLog.logInfo("CommonService", "[updatePreviewDialogAllowState] allow:true")
            previewDialogAllowFlow.tryEmit(true)
        }
    }

    override fun notifyVideoCount(count: Int) {
        LogUtil.logInt(count, "notifyVideoCount ", logTag)
        // Forwards the count to the data holder.
        commonService.getTimerHelper().updateVideoCount(count)
    }

    override fun peekVideoEffectService(): IVideoEffectService? {
        val bridge = coreService.videoEffectBridge
        // isInitialized lets this peek without creating the bridge. The service is returned only
        // while the kit is not started and the bridge already exists; otherwise the result is
        // null.
        return if (!coreService.started && bridge.isInitialized()) {
            bridge.value?.videoEffectService
        } else {
            null
        }
    }

    override suspend fun reloadEffectResource(): BeautyDataReadyState.BeautyDataReadyResult {
        // Unlike the constructor and updateUid, this waits for the reload inline and is not
        // tracked in initDataJob.
        return initManager.reloadEffectResource(componentManager)
    }

    override fun setCameraFocusFuncForbid(forbid: Boolean) {
        // The flag is inverted: forbid true disables camera focus.
        componentManager.getComponentApi(IFocusComponentApi::class.java)?.enableCameraFocus(!forbid)
    }

    override fun setChannelConfig(config: BeautyConfigBase) {
        BeautyLog.logInfo("LiveBeautyService", "[setChannelConfig] channelConfig:$config")
        configDelegate.setChannelConfig(config)
    }

    /**
     * The previous host layout is reset before a new touch layout is created. The bz touch
     * consumer comes from the current channel config and is null when none is set. Components are
     * then notified, touch conflict is switched on, and the layout is returned to the caller.
     */
    override fun setConflictPreviewEditLayout(
        lifecycle: Lifecycle,
        layout: ViewGroup,
        fragmentManager: FragmentManager,
        touchEventDelegate: ITouchEventDelegate?,
        visiblePreviewRect: RectF?
    ): FrameLayout {
        previewLayout.reset()
        val previewTouchLayout = previewLayoutHandler.value.create(
            lifecycle = lifecycle,
            parentView = layout,
            fragmentManager = fragmentManager,
            touchEventDelegate = touchEventDelegate,
            rect = visiblePreviewRect,
            bzPreviewTouchEventConsumeListener = coreService.getCommonDataService().channelConfig?.bzPreviewTouchEventConsume,
            dataHolder = liveController
        )
        notifyPreviewContainerPrepare(
            layout,
            fragmentManager,
            previewTouchLayout
        )
        previewTouchLayout.setTouchConflict(true)
        return previewTouchLayout
    }

    override fun setEffectApplyStatisticsCallback(callback: IEffectApplyStatisticsCallback?) {
        BeautyLog.logInfo("LiveBeautyService", "setEffectApplyStatisticsCallback: $callback")
        configDelegate.setEffectApplyStatisticsCallback(callback)
    }

    override fun setEffectEditLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        // Without a sticker component the call only logs an error.
        componentManager.getComponentApi(IStickerComponentApi::class.java)
            ?.setEffectEditLayout(layout, fragmentManager)
            ?: BeautyLog.logError("LiveBeautyService", "setEffectEditLayout: ignore, miss sticker component")
    }

    override fun setEffectHoldOn(type: EffectType, isHoldOn: Boolean, iconUrl: String?) {
        liveController.setEffectHoldOn(type, isHoldOn, iconUrl)
    }

    /**
     * Can be called repeatedly: each call replaces the callback, and the first call also starts
     * the collector through the lazy Job.
     */
    override fun setEffectResourceLoadResultCallback(
        resultCallback: IEffectResourceLoadResultCallback
    ) {
        initManager.resultCallback = resultCallback
        initDataStateJob.value
    }

    override fun setLinkMicState(isLinking: Boolean) {
        liveController.setLinkMicState(isLinking)
    }

    override fun setLiveBeautyEventHandler(eventHandler: BeautyEventHandler?) {
        // Overload taking a BeautyEventHandler; it sets the same eventHandler field on the kit.
        coreService.eventHandler = eventHandler
    }

    override fun setLiveBeautyEventHandler(eventHandler: ILiveBeautyEventHandler?) {
        // Same kit field as the other overload, so whichever is called last wins.
        coreService.eventHandler = eventHandler
    }

    override fun setOldDataMigrationProvider(provider: OldDataMigrationProvider) {
        configDelegate.setOldDataMigrationProvider(provider)
    }

    /**
     * Same steps as setConflictPreviewEditLayout, but touch conflict is not switched on and the
     * layout is not returned.
     */
    override fun setPreviewEditLayout(
        lifecycle: Lifecycle,
        layout: ViewGroup,
        fragmentManager: FragmentManager,
        touchEventDelegate: ITouchEventDelegate?,
        rect: RectF?
    ): FrameLayout {
        previewLayout.reset()
        val previewLayout = previewLayoutHandler.value.create(
            lifecycle = lifecycle,
            parentView = layout,
            fragmentManager = fragmentManager,
            touchEventDelegate = touchEventDelegate,
            rect = rect,
            bzPreviewTouchEventConsumeListener = coreService.getCommonDataService().channelConfig?.bzPreviewTouchEventConsume,
            dataHolder = liveController
        )
        notifyPreviewContainerPrepare(
            layout,
            fragmentManager,
            previewLayout
        )
        return previewLayout
    }

    /**
     * Variant without a lifecycle: the host is created with lifecycle = null.
     */
    override fun setPreviewEditLayout(
        layout: ViewGroup,
        fragmentManager: FragmentManager,
        touchEventDelegate: ITouchEventDelegate?, rect: RectF?
    ) {
        previewLayout.reset()
        val previewLayout = previewLayoutHandler.value.create(
            lifecycle = null,
            parentView = layout,
            fragmentManager = fragmentManager,
            touchEventDelegate = touchEventDelegate,
            rect = rect,
            bzPreviewTouchEventConsumeListener = coreService.getCommonDataService().channelConfig?.bzPreviewTouchEventConsume,
            dataHolder = liveController
        )
        notifyPreviewContainerPrepare(
            layout,
            fragmentManager,
            previewLayout
        )
    }

    override fun setScreenLandScape(isLandScape: Boolean) {
        liveController.setScreenLandScape(isLandScape)
    }

    /**
     * After logging the info and reading ShapeTitleMapper.cache, this installs a
     * DefaultChannelConfig, replacing any channel config set earlier, including one given to the
     * constructor.
     */
    override fun setSpecialBehaviorControlInfo(info: SBInfo) {
        BeautyLog.logInfo("LiveBeautyService", "[setSpecialBehaviorControlInfo] info:$info")
        ShapeTitleMapper.cache
        val channelConfig = DefaultChannelConfig()
        configDelegate.setChannelConfig(channelConfig)
    }

    override fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        BeautyLog.logInfo("LiveBeautyService", "[setTakeColorLayout] layout:$layout fragmentManager：$fragmentManager")
        componentManager.getComponentApi(IMattingComponentApi::class.java)
            ?.setTakeColorLayout(layout, fragmentManager)
    }

    /**
     * Forwards to the data holder, then notifies the view model of each BeautyBaseComponent;
     * components whose view model is null are skipped.
     */
    override fun singletonOnDestroy() {
        commonService.getTimerHelper().singletonOnDestroy()
        componentManager.components.forEach { (_, component) ->
            if (component is BeautyBaseComponent<*, *, *>) {
                component.getViewModel()?.onUnbind()
            }
        }
    }

    /**
     * Same walk as singletonOnDestroy, after the data holder hears about the start.
     */
    override fun singletonOnStart() {
        commonService.getTimerHelper().singletonOnStart()
        componentManager.components.forEach { (_, component) ->
            if (component is BeautyBaseComponent<*, *, *>) {
                component.getViewModel()?.onBind()
            }
        }
    }

    override fun updateLastExpose(exposure: Float) {
        componentManager.getComponentApi(IFocusComponentApi::class.java)?.updateLastExpose(exposure)
    }

    /**
     * A non-null uid equal to the current one is ignored, for example 100 then 100. A new non-null
     * uid such as 200 after 100 is cached and resets promotion and bubble state. A null uid skips
     * that part and still runs the steps below.
     */
    override fun updateUid(newUid: Long?) {
        BeautyLog.logInfo("LiveBeautyService", "[updateUid] uid:$newUid")
        val loginService = coreService.getLoginService()
        val oldUid = loginService.stateFlow.value?.uid
        if (newUid != null && oldUid == newUid) {
            BeautyLog.logWarn("LiveBeautyService", "updateUid: ignore the same uid")
            return
        }
        if (newUid != null) {
            LiveBeautyCacheHelper.cacheUseLiveBeautyUser(newUid)
            promotionManager.reset()
            BeautyLog.logInfo("BubbleManage", "reset")
            bubbleManager.bubbleScope?.cancel()
            bubbleManager.bubbleScope = null
        }

        // Every component hears about the change before CommonService clears user state.
        componentManager.forEachComponent {
            if (it is BeautyBaseComponent<*, *, *>) {
                it.onUpdateUid(newUid)
            }
        }
        // Read before coreService.updateUid below, so it still holds the old uid for the log.
        val beforeUid = coreService.getLoginService().stateFlow.value?.uid
        commonService.apply {
            BeautyLog.logInfo("CommonService", "[onUserChange] beforeUid:$beforeUid, afterUid:$newUid")
            userConfigHolder().clear()
            // Emits null rather than false, putting the allow state back to unset until
            // noticeAllowBeautyPreviewDialog emits true again.
            previewDialogAllowFlow.tryEmit(null)
            onBeautyDataReady(BeautyDataType.VenusModel, BeautyDataReadyState.Preparing)
            onBeautyDataReady(BeautyDataType.UserConfigType, BeautyDataReadyState.Preparing)
        }
        coreService.updateUid(newUid)
        // The old user's load is cancelled so its results cannot land after the new user's reload
        // begins.
        initDataJob?.cancel()
        initDataJob = scope.launch {
            initManager.reloadEffectResource(componentManager)
        }
    }

    /**
     * The update runs in a coroutine, so the returned 0 comes back before the config is applied. A
     * missing inner beauty API only logs an error.
     */
    override fun updateUserConfig(config: String, synchronousToServer: Boolean): Int {
        val innerBeautyComponentApi = componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)
        innerBeautyComponentApi?.let { api ->
            scope.launch {
                api.updateUserConfig(config, synchronousToServer)
            }
        } ?: BeautyLog.logError("LiveBeautyService", "updateUserConfig null IInnerBeautyComponentApi, config:$config, synchronousToServer:$synchronousToServer")
        return 0
    }

    companion object {
        /**
         * These keys live in the default shared preferences, shared by every instance in the
         * process.
         */
        private const val SP_KEY_ENTRY_PREVIEW_ENTRY_COUNT = "sp_key_entry_preview_count"
        private const val SP_KEY_EFFECT_CACHE_ROOT_DIR_PATH = "sp_key_beauty_effect_file_cache_root_path"
        private const val SP_KEY_ONLY_COPY_TEXTURE = "sp_key_only_copy_texture"
    }
}
