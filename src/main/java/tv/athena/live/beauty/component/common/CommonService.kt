/*
 * Acts as the central hub of the beauty component. It builds the LiveBeautyKit core and its helper
 * objects, then hands them out through the BeautyEngineApi getters, along with a set of shared
 * state and event flows, so that other components all use one instance of each. Readiness of
 * effect data is tracked per BeautyDataType in a concurrent map; each onBeautyDataReady call rewrites
 * one entry and publishes a snapshot as EffectConfigStatus.Result, which applyBeautyConfig later
 * reads to decide whether to reload. Hydra login state is mirrored into a boolean flow through a
 * delegate that is added at construction and removed in destroy, which tears down the core, its
 * data layer and the helper services in a fixed order.
 */
package tv.athena.live.beauty.component.common

import com.hydra.Hydra
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.AxisCenter
import unnamed.BeautyDataHolder
import unnamed.BeautyEngineApi
import unnamed.BeautyRuntimeInfo
import unnamed.BeautyStatisticsReporter
import unnamed.CameraService
import unnamed.ComponentManager
import unnamed.ConcurrentMapRegistry
import unnamed.DragAreaInfo
import unnamed.EffectConfigStatus
import unnamed.EffectSource
import unnamed.EffectTipsRepository
import unnamed.BeautyDataType
import unnamed.FlowHolder
import unnamed.HydraStateDelegate
import tv.athena.live.beauty.ui.bridge.CommonSingleService
import unnamed.Initializable
import unnamed.PanelShowState
import unnamed.PromotionEffectServiceImpl
import unnamed.BeautyResourceAdapter
import unnamed.ServerEffectListener
import unnamed.StateFlowSource
import unnamed.StickerPosition
import unnamed.VideoSizeAndStickerPositions
import unnamed.logInfo
import unnamed.logWarn
import tv.athena.live.beauty.component.common.init.EffectConfigCheck
import tv.athena.live.beauty.component.common.userconfig.UserConfigServiceImpl
import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierRepository
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.LiveBeautyKitCommonDataService
import tv.athena.live.beauty.core.data.CoreDataImpl
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage

/**
 * Property initializers and the init block run in the order they are declared, so several fields
 * depend on ones declared above them. mScope hosts every coroutine this class launches, and
 * destroy does not cancel it.
 */
class CommonService(
	private val mScope: CoroutineScope,
	val config: ILiveBeautyConfig,
	private val resourceAdapter: BeautyResourceAdapter
) : BeautyEngineApi {

    val stateHolder: FlowHolder = FlowHolder()

    /**
     * These lazy delegates must stay declared before beautyKit, because its initializer calls
     * getTimerHelper(), which reads this property. A delegate declared later would still be null
     * at that point. BeautyDataHolder receives a partly built this during construction.
     */
    private val liveStatusService: BeautyDataHolder  by lazy { BeautyDataHolder(this) }
    private val cameraService: CameraService          by lazy { CameraService(this) }
    /**
     * Built eagerly. initService, faceIdentifierService, effectConfigHolder and effectTips all
     * read from it, so it must stay above them.
     */
    private val beautyKit: LiveBeautyKit          = LiveBeautyKit(mScope, config, AxisCenter.serviceLookup.getService(IBeautyConfigApi::class.java), AxisCenter.serviceLookup.getService(ILiveRoomInfoApi::class.java)!!, getTimerHelper())    //初始化依赖
    private val initService: EffectConfigCheck    = EffectConfigCheck(this, mScope, config, beautyKit.getDataManager())

    private val userConfigService: UserConfigServiceImpl by lazy {
        UserConfigServiceImpl(beautyKit.getDataManager(), beautyKit.getLoginService(), config.beautyMode, mScope)
    }
    private val environmentService: BeautyRuntimeInfo      by lazy { BeautyRuntimeInfo(this) }
    /**
     * These flows have no replay and no buffer. emit suspends until every current collector takes
     * the value, and the value is lost when there are none.
     */
    private val initEvents: MutableSharedFlow<Any?> = MutableSharedFlow()
    private val initFetchEvents                   = MutableSharedFlow<Any?>()
    /**
     * Calls getEffectDataSource() during construction, which forces the lazy cameraService to be
     * created now.
     */
    private val faceIdentifierService             = FaceIdentifierRepository(mScope, beautyKit.getVideoEffectService(), getEffectDataSource())
    /**
     * Written from both onEffectSelected and onBeautyDataReady, hence the concurrent map. Keys are
     * data types and values are their latest readiness.
     */
    private val dataReadyStates: MutableMap<BeautyDataType, BeautyDataReadyState> = ConcurrentHashMap()
    private val effectConfigStatus: MutableStateFlow<EffectConfigStatus> = MutableStateFlow(EffectConfigStatus.Init)
    internal val svcReadyState: MutableStateFlow<Boolean>  = MutableStateFlow(false)
    private val editingState: MutableStateFlow<Boolean>   = MutableStateFlow(false)
    /**
     * With no replay and one extra buffer slot, a hide event reaches only the collectors present
     * at that moment and is dropped when nobody is collecting.
     */
    private val panelHideEvents                     = MutableSharedFlow<Any?>(0,1)
    private val effectStatusFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val stickerDragState: MutableStateFlow<Any?> = MutableStateFlow(null)
    private val modifyStatus: MutableStateFlow<Any?> = MutableStateFlow(null)
    private val lastOperatorStatus: MutableStateFlow<Any?> = MutableStateFlow(null)
    /**
     * A replay of one plus one buffer slot lets tryEmit succeed without suspending while one
     * collector is slow, and lets a late collector see the latest value.
     */
    val modifyEvents                      = MutableSharedFlow<ModifyType>(1,1)
    private val reloadEvents = MutableSharedFlow<Any?>(1, 1)
    private val editEvents = MutableSharedFlow<Any?>(1,1)
    var lastOperatorStickerPosition: StickerPosition? = null
    /**
     * Sticker positions in the pushed video, and the local ones a sticker edit has not confirmed
     * yet; stickerEvents re-sends a sticker whose last edit is rolled back.
     */
    val stickerPositions = MutableStateFlow<VideoSizeAndStickerPositions?>(null)
    val localStickerPositions = MutableStateFlow<VideoSizeAndStickerPositions?>(null)
    val stickerEvents = MutableSharedFlow<StickerPosition>(0, 1)
    /**
     * The panels' visibility: the bottom dialog, the beauty details page, and every change as a
     * PanelShowState for the host's panel event handler (replayed to a late collector).
     */
    private val dialogShowState = MutableStateFlow(false)
    private val panelDetailsShowState = MutableStateFlow(false)
    private val panelShowState = MutableSharedFlow<PanelShowState>(1, 1)

    override fun dialogShowFlow(): MutableStateFlow<Boolean> = dialogShowState

    override fun panelShowFlow(): MutableSharedFlow<PanelShowState> = panelShowState

    override fun panelDetailsShowFlow(): MutableStateFlow<Boolean> = panelDetailsShowState

    override fun updatePanelShow(isShow: Boolean) {
        logInfo(TAG, "[updatePanelShow] isShow:$isShow")
        panelDetailsShowState.value = isShow
    }

    /** Null until the host first allows or refuses the preview dialog. */
    val previewDialogAllowFlow = MutableStateFlow<Boolean?>(null)
    private val stickerDragAreaLandscape by lazy { DragAreaInfo() }
    /**
     * Created on first access and returned by getUserConfigJson, so every caller shares this same
     * object.
     */
    private val ovoEffectCacheMapping by lazy { JSONObject() }
    private val stickerDragAreaPortrait by lazy { DragAreaInfo() }
    private val downloadManager = EffectTipsRepository(mScope)
    private val editEffectState = MutableStateFlow<Boolean>(false)

    val effectConfigHolder  =  BeautyStatisticsReporter(config, getTimerHelper())
    private val effectTips = EffectBubbleTipsManage(beautyKit.getCommonDataService(), config, beautyKit.getLoginService())
    var promotionEffectService: PromotionEffectServiceImpl? = null
    private val svcStateListener = HydraStateDelegate(this)


    /**
     * Runs after every field above it is set. registerSvcStateListener needs svcStateListener and
     * svcReadyState already built, so this block must stay below them.
     */
    init {
        collectBlackListToast()
        registerSvcStateListener(true)
    }

    private val beautyStatusFlow: MutableStateFlow<Any?> = MutableStateFlow(null)

    private fun collectBlackListToast() {
        // shown at most once per service instance
        var hasShownToast = false
        // The flag lives in a captured local, so repeated true values after the first log nothing.
        // False or null values never reset it, so leaving the list and entering it again does not
        // log a second time.
        val blackListState = beautyKit.getDataManager().getPublessConfigManager().blackListFlow
        // Collection lasts until mScope is cancelled.
        mScope.launch {
            blackListState.collect { blackList ->
                if (!blackList.isNullOrEmpty() && !hasShownToast) {
                    hasShownToast = true
                    logInfo(TAG, "[collectBlackListToast] in black list")
                }
            }
        }
    }

	override fun getBeautyPanelState(): LiveBeautyKitCommonDataService {
		return beautyKit.getCommonDataService()
	}

	override fun getPreviewState(): BeautyRuntimeInfo {
		return environmentService
	}



	override fun getSmartBookApi(): ISmartBookApi? {
		return AxisCenter.serviceLookup.getService(ISmartBookApi::class.java)
	}

	override fun getBeautyRepository(): FlowHolder {
		return stateHolder
	}

	override fun getBeautyCore(): LiveBeautyKit {
		return beautyKit
	}

	override fun getFaceDetector(): FaceIdentifierRepository = faceIdentifierService

	override fun getRefreshEventFlow(): MutableSharedFlow<Any?> {
		return initFetchEvents
	}

	override fun userConfigHolder(): UserConfigServiceImpl {
		return userConfigService
	}

	override fun getBeautyEngine(): EffectTipsRepository {
		return downloadManager
	}

    override fun getImageLoadProvider(): IImageLoadProvider?  = config.imageLoadProvider

    override fun getCoreData(): CoreDataImpl = beautyKit.getDataManager()

    override fun getScreenTextApi(): IScreenTextApi? {
		return AxisCenter.serviceLookup.getService(IScreenTextApi::class.java)
	}

    override fun getBeautyProgressFlow(): MutableStateFlow<Boolean> {
        return editingState
    }

    override fun getLiveBeautyConfig(): ILiveBeautyConfig = config


    override fun getBeautyOvoApi(): IBeautyOvoApi? {
        return AxisCenter.serviceLookup.getService(IBeautyOvoApi::class.java)
    }
    override fun getEffectDataSource(): CameraService {
        return cameraService
    }

    override fun getInitManager(): EffectConfigCheck = initService

    override fun getEffectTipsController(): EffectBubbleTipsManage = effectTips

    override fun getErrorStateFlow(): MutableStateFlow<Any?> = modifyStatus

    override fun getLoadingStateFlow(): MutableStateFlow<Boolean> = svcReadyState

    override fun getOrientationFlow(): MutableStateFlow<Any?> = beautyStatusFlow

    override fun getCommandFlow(): MutableSharedFlow<Any?> = editEvents

    override fun getCameraController(): CommonSingleService = getCommonSingleService()

    override fun getStatisticsReportProvider(): IStatisticsReportProvider? = config.statisticsReportProvider

    /**
     * Returns null until a caller assigns promotionEffectService; nothing in this class sets it.
     */
    override fun getTrackingHelper(): ServerEffectListener? {
        logInfo(TAG, "getPromotionEffectService promotionEffectService:$promotionEffectService")
        return promotionEffectService
    }

    override fun getHintFlow(): MutableSharedFlow<Any?> = reloadEvents

    override fun getStatusFlow(): MutableStateFlow<Any?> = stickerDragState

    override fun getLastOperatorStatusFlow(): MutableStateFlow<Any?> = lastOperatorStatus

    override fun getEffectStatusFlow(): MutableStateFlow<Boolean> = effectStatusFlow

    /**
     * This flow and the one from getEffectSelectionFlow are both owned by faceIdentifierService,
     * so writes through either go to that repository's state.
     */
    override fun getRecordingFlow(): MutableStateFlow<Boolean> = faceIdentifierService.faceResult

    override fun getMakeupStateFlow(): MutableStateFlow<Boolean> = editEffectState

    override fun getYlkCameraApi(): IYLKCameraApi? {
        return AxisCenter.serviceLookup.getService(IYLKCameraApi::class.java)
    }

    /**
     * Reports the offline-mode flag of the publess config manager. When it is true,
     * applyBeautyConfig skips reloading.
     */
    override fun isBeautyDataOfflineMode(): Boolean {
        return beautyKit.getDataManager().getPublessConfigManager().isBeautyDataOfflineMode()
    }

    override fun getSharedEventFlow(): MutableSharedFlow<Any?> = panelHideEvents

    override fun getEffectSelectionFlow(): MutableStateFlow<Boolean> = faceIdentifierService.enabled

    /**
     * Delegates to userConfigService through userConfigHolder, which creates that service on the
     * first call.
     */
    override fun exportUserConfig(): String = userConfigHolder().exportUserConfig()

    override fun getEffectSelector(): BeautyStatisticsReporter = effectConfigHolder

    override fun getEffectConfigStatus(): MutableStateFlow<EffectConfigStatus> = effectConfigStatus

    override fun getResourceAdapter(): BeautyResourceAdapter = resourceAdapter

    override fun getTimerHelper(): BeautyDataHolder = liveStatusService

    override fun onBeautyDataReady(dataType: BeautyDataType, state: BeautyDataReadyState) {
        this.updateCheckInitDataReadyState(dataType, state)
    }

    /**
     * Re-publishes the current status on initFetchEvents. Because that flow has no buffer, this
     * suspends until the collectors have the value, and it does nothing if there are no
     * collectors.
     */
    suspend fun sendInitFetchDataStatusEvent() {
        val status = effectConfigStatus.value
        logInfo(TAG, "[sendInitFetchDataStatusEvent] status:$status")
        initFetchEvents.emit(status)
    }

    private fun updateCheckInitDataReadyState(dataType: BeautyDataType, beautyDataReadyState: BeautyDataReadyState) {
        // Overwrites any earlier state for this type, including the Preparing entry set by
        // onEffectSelected.
        dataReadyStates[dataType] = beautyDataReadyState
        val isBeautyDataOfflineMode = isBeautyDataOfflineMode()
        // Copies the map so the published Result is a fixed snapshot that later writes to
        // dataReadyStates cannot change. For example, if type A has just become ready while type B
        // is still Preparing, the snapshot holds exactly those two entries.
        val allReadyResult: EffectConfigStatus = EffectConfigStatus.Result(HashMap(dataReadyStates))
        updateEffectConfigStatus(allReadyResult)
        logInfo(TAG, "[updateCheckInitDataReadyState] dataType:$dataType, beautyDataReadyState:$beautyDataReadyState, isBeautyDataOfflineMode:$isBeautyDataOfflineMode, allReadyResult:$allReadyResult")
    }

    override fun onEffectSelected(dataType: BeautyDataType) {
        // Marks the type as pending without publishing a new status. The change only becomes
        // visible in the next snapshot built by updateCheckInitDataReadyState.
        dataReadyStates[dataType] = BeautyDataReadyState.Preparing
        logInfo(TAG, "[addInitDataTypeToCheckReadyState] dataType:$dataType")
    }

    /**
     * The portrait and landscape drag areas are separate lazy objects, and each getter always
     * returns the same instance.
     */
    override fun getMakeupController(): DragAreaInfo = stickerDragAreaPortrait

    override fun getSettingsFlow(): MutableSharedFlow<Any?> = initEvents

    override fun getFilterOption(): StickerPosition? {
        logInfo(TAG, "getLastOperatorStickerPosition ${lastOperatorStickerPosition}")
        return lastOperatorStickerPosition
    }


    /**
     * A reload runs only when all of these hold: no live repository, the flag is true, offline
     * mode is off, and the status is a Result that is not enabled. For example, with no live
     * session, the flag true, online mode, and the status still Init, nothing happens because Init
     * is not a Result.
     */
    override fun applyBeautyConfig(param: ComponentManager, isReloadIfNecessaryDataUnready: Boolean) {
        logInfo(TAG, "[checkAndReloadUnreadyData] isLiving:${getTimerHelper().getLiveState() != null}, isReloadIfNecessaryDataUnready:$isReloadIfNecessaryDataUnready")
        // Being live, or not being asked to reload, both end the call here, before any status
        // check.
        if (getTimerHelper().getLiveState() != null || !isReloadIfNecessaryDataUnready) {
            logInfo(TAG, "[checkAndReloadUnreadyData] no need reload or update")
            return
        }

        if (isBeautyDataOfflineMode()) {
            logWarn(TAG, "[checkAndReloadUnreadyData] isBeautyDataOfflineMode, ignore!")
            return
        }

        val status = effectConfigStatus.value
        logInfo(TAG, "[checkAndReloadUnreadyData] status:$status")
        if (status is EffectConfigStatus.Result) {
            if (status.isEnable()) {
                logInfo(TAG, "[checkAndReloadUnreadyData] effect is enable, do nothing")
            } else {
                logInfo(TAG, "[checkAndReloadUnreadyData] effect is not enable, fetchEffectConfig again")
                initService.reloadEffectDataIfNeed(param)
            }
        }
    }

    override fun getStickerManager(): StateFlowSource = beautyKit.getLoginService()

    override fun getMakeupManager(): DragAreaInfo = stickerDragAreaLandscape

    fun updateLocalStickerPositions(positions: VideoSizeAndStickerPositions?) {
        logInfo(TAG, "updateLocalStickerPositions $positions")
        localStickerPositions.value = positions
    }

    /** The sticker the user operated on last. */
    fun lastSticker(): StickerPosition? = getFilterOption()

    /**
     * Leaving a live room makes the local effect data count again, so the current config status is
     * sent once more to the panels that wait on it.
     */
    fun onLiveStatusChanged(isLive: Boolean?) {
        logInfo(TAG, "[onLiveStatusChanged] isLive:$isLive")
        if (isLive == false) {
            mScope.launch { sendInitFetchDataStatusEvent() }
        }
    }

    fun registerSvcStateListener(register: Boolean) {
        // Reads the current Hydra state and pushes it before adding the delegate, so collectors of
        // svcReadyState get the present login state without waiting for a callback.
        val curReady = Hydra.getState() == Hydra.State.LoggedIn
        logInfo(TAG, "registerSvcStateListener: register=$register, curReady=$curReady")
        if (register) {
            // tryEmit on a StateFlow always succeeds and acts like setting value.
            svcReadyState.tryEmit(curReady)
            Hydra.addDelegate(svcStateListener)
        } else {
            // Removing the delegate does not reset svcReadyState, which keeps its last value.
            Hydra.removeDelegate(svcStateListener)
        }
    }

    override fun setMirrored(param: Boolean) {
        logInfo(TAG, "[updateEditEffect] isEdit:$param")
        // Leaving edit mode (false) re-sends the current config status asynchronously, so
        // collectors of the refresh flow receive it again. Entering edit mode sends nothing.
        if (!param) {
            mScope.launch {
                sendInitFetchDataStatusEvent()
            }
        }
        // Both flows get the same value here. The emit in the coroutine launched above may run
        // after these assignments.
        editingState.value = param
        editEffectState.tryEmit(param)
    }

    override fun getUserConfigJson(): JSONObject = ovoEffectCacheMapping

    override fun getVideoEffectService(): IVideoEffectService {
        return beautyKit.getVideoEffectService()
    }

    fun updateEffectConfigStatus(status: EffectConfigStatus) {
        logInfo(TAG, "[updateEffectConfigStatus] status=$status")
        // A StateFlow ignores a value equal to its current one, so publishing an equal status
        // again does not notify collectors.
        effectConfigStatus.tryEmit(status)
    }

    override fun setFilterOption(param: StickerPosition?) {
        logInfo(TAG, "updateLastOperatorStickerPosition $param")
        lastOperatorStickerPosition = param
    }

    override fun applyModifyType(type: ModifyType) {
        logInfo(TAG, "updateBeautyModifyStatus modifyType:$type")
        // With a replay of one, the latest ModifyType stays available to any collector that
        // subscribes later.
        modifyEvents.tryEmit(type)
    }

    override fun release() {
        logInfo(TAG, "[sendPanelDialogHideEvent]")
        // Emitted from a coroutine so this method does not suspend. When the single buffer slot is
        // free, the emit completes at once.
        mScope.launch {
            panelHideEvents.emit(Unit)
        }
    }

    suspend fun destroy() {
        // Unregisters first, so no login callback arrives while the core below is being torn down.
        registerSvcStateListener(false)

        logInfo("LiveBeautyKit", "destroy")
        // Marks the kit and bridge as no longer active before destroying the effect service. The
        // service is then removed from the registry and un-initialized if it implements
        // Initializable.
        beautyKit.started = false
        val videoEffectBridge = beautyKit.videoEffectBridge.value
        videoEffectBridge.videoEffectService?.destroy()
        (ConcurrentMapRegistry.serviceMap.remove(IVideoEffectService::class.java) as? Initializable)?.unInit()
        AxisCenter.serviceLookup.getService(IAthThunderEngineApi::class.java)?.removePreviewListener(videoEffectBridge)

        val coreData = beautyKit.getDataManager()
        logInfo("CoreDataImpl", "destroy")
        coreData.getPublessConfigManager().resetData()
        coreData.ovoConfigManager.resetAllData()
        val userConfigManager = coreData.userConfigManager
        logInfo("UserConfigManager", "resetData")
        // Clears the user config and its load state so a later load starts from nothing.
        userConfigManager.userConfigFlow.tryEmit(null)
        userConfigManager.fetchState = EffectSource.UNSET
        // Cancels the coroutines running in the data layer's own scope; mScope itself stays
        // active.
        coreData.scopeField.cancel()

        getTimerHelper().destroy()
        getEffectDataSource().destroy()
        // Only the three caches are cleared; the promotionEffectService reference stays assigned.
        promotionEffectService?.let {
            logInfo("PromotionEffectServiceImpl", "reset")
            it.reset()
        }
    }

    companion object {
        private const val TAG = "CommonService"
    }

}
