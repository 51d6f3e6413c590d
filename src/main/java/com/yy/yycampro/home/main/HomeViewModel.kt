/*
 * Holds the home screen's shared state and coordinates the camera engine behind thunderApi, beauty
 * initialization, voice changer teardown and preview sessions. The init block wires everything
 * when the view model is built: it registers a camera event handler, starts collectors in
 * viewModelScope and fills the beauty and voice changer managers. onCleared undoes the same
 * registrations. Preview start, restart and release all go through previewSessionManager, whose
 * owner, revision and stopRequest fields are read and written inside synchronized(gate.lock).
 * cameraState is guarded by its own monitor and carries a pending switch request from the UI to
 * the camera callbacks, while UI signals reach the view through flows exposed as read-only types.
 */
package com.yy.yycampro.home.main

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.beauty.IBeautyManager
import com.yy.yycampro.home.main.beauty.effect.UnicastEffectManager
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment
import com.yy.yycampro.home.main.resourcelibrary.gestureevent.ResourceEventQueueManager
import com.yy.yycampro.home.main.ui.displayset.DisplaySetManager
import com.yy.yycampro.home.main.ui.displayset.DofManager
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import unnamed.ActivityTracker
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.BeautyPanelEventHandler
import unnamed.BooleanLogger
import unnamed.CommonPrefs
import unnamed.CameraEventCallback
import unnamed.ChannelStateLambda
import unnamed.HomeComponentHolder
import unnamed.HydraLogger
import unnamed.NameValuePair
import unnamed.HydraServiceProxy
import unnamed.LogFormatter
import unnamed.MetricsReportUtils
import unnamed.AxisCenter.ServiceLookup
import unnamed.ServiceAccessor
import unnamed.SettingsRepo
import unnamed.StabilizationSettings

class HomeViewModel : ViewModel() {

    val lock = HomeComponentHolder()

    val latestValueFlow = MutableStateFlow<Any?>(null)

    /**
     * Replay 1 plus one extra buffer slot, so a late collector still receives the last beauty
     * panel visibility. tryEmit from non-suspending callers also has room for one value beyond the
     * replayed one.
     */
    val eventFLow = MutableSharedFlow<Any>(1, 1)
    val eventFlow: SharedFlow<Any> = eventFLow

    /**
     * There is no replay, so a foreground signal sent while nothing collects is dropped rather
     * than kept for a later collector. The single buffer slot lets tryEmit hand one value to a
     * slow collector.
     */
    val resumeFlow = MutableSharedFlow<Any>(0, 1)
    val resumeEvent: SharedFlow<Any> = resumeFlow

    /**
     * Replays the last hide request. needHideAllView starts this flow with false, so the combine
     * can produce a value before anything is emitted here.
     */
    val hideAllViewMutableFlow = MutableSharedFlow<Boolean>(1, 1)
    val hideAllViewFlow: SharedFlow<Boolean> = hideAllViewMutableFlow

    val ovoBeautyMallHideMutableFlow = MutableSharedFlow<Any>(1, 1)
    val ovoBeautyMallHideFlow: SharedFlow<Any> = ovoBeautyMallHideMutableFlow

    /** Whether the beauty mall page is showing; the page emits false when its view goes away. */
    val ovoBeautyMallShowFlow = MutableSharedFlow<Boolean>(1, 1)
    /** The beauty config from before the mall and the face screenshot, when a mall recipe is applied. */
    val ovoBeautyMallApplyFlow = MutableSharedFlow<NameValuePair>(1, 1)

    val liveStatusMutableFlow = MutableSharedFlow<Any>(1, 1)
    val liveStatusFlow: SharedFlow<Any> = liveStatusMutableFlow

    // Hidden while the view asks for it or while the resource library is being edited
    val needHideAllView: StateFlow<Boolean> = combine(
        hideAllViewFlow.onStart { emit(false) },
        ServiceLookup.getService(IResourceLibraryService::class.java)!!.getResourceLibEditFlow(),
    ) { hideAll, editing -> hideAll || editing }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), false)

    /**
     * Gate for preview sessions. owner is the session holding the preview, and 0 means none.
     * generation advances whenever ownership changes or a restart begins. pendingRestart remembers
     * the last restart so repeated restart calls can share it.
     */
    val previewSessionManager = PreviewRestoreGate(
        // Without thunderApi the caller gets an already-completed future holding -2.
        { owner: Long -> thunderApi?.startPreviewForOwner(owner) ?: CompletableFuture.completedFuture(-2) },
        { owner: Long, release: Boolean -> thunderApi?.stopPreviewForOwner(owner, release) ?: CompletableFuture.completedFuture(-2) }
    )

    /**
     * Set to true once guest-mode beauty initialization has run. init collects it to refresh
     * stabilization.
     */
    private val beautyReadyFlow = MutableStateFlow(false)
    val beautyReady: StateFlow<Boolean> = beautyReadyFlow

    /** The beauty service each init builds; the home screen hands it its preview containers. */
    val beautyServiceFlow = MutableStateFlow<ILiveBeautyService?>(null)

    /**
     * Filled from the service lookup in init and set to null in onCleared. Every method treats
     * null as nothing to do: it returns early, returns -1 or uses a fallback value.
     */
    var thunderApi: IThunderApi? = null

    /**
     * Property initializers run before init, so thunderApi is still null here. The facing
     * therefore starts as front (true) until onCameraFirstPreviewFrame or onCameraSwitchEvent
     * writes the real value.
     */
    val cameraState = CameraFacingState(thunderApi?.isFrontCamera() ?: true)
    val frontCameraFlow = cameraState.frontCamera
    val cameraReadyFlow = MutableStateFlow(true)
    /**
     * Written by refreshCameraStabilization. It is true when the camera reports OIS or EIS among
     * its modes.
     */
    private val stabilizationSupportedFlow = MutableStateFlow(false)
    val stabilizationSupportedRef: StateFlow<Boolean> = stabilizationSupportedFlow
    /**
     * Starts from the stored preference and is forced to false whenever the camera supports
     * neither mode.
     */
    val stabilizationEnabledFlow = MutableStateFlow(StabilizationSettings.isEnabled())
    val stabilizationEnabledRef: StateFlow<Boolean> = stabilizationEnabledFlow

    /**
     * Registered with thunderApi in init and removed in onCleared, so these callbacks update
     * cameraState only while the view model is alive.
     */
    private val cameraEventHandler = object : CameraEventCallback() {
        override fun onCameraFirstPreviewFrame() {
            // The first frame shows which camera actually opened. The facing is written under the
            // cameraState monitor, the same lock the switch callback and the preview calls use.
            val api = thunderApi ?: return
            val isFront = api.isFrontCamera()
            BooleanLogger.info("onCameraFirstPreviewFrame: isFront=", TAG, isFront)
            synchronized(cameraState) {
                cameraState.frontCamera.value = isFront
            }
            refreshCameraStabilization()
        }

        override fun onCameraSwitchEvent(newIsFront: Boolean) {
            BooleanLogger.info("onCameraSwitchEvent: actualFront=", TAG, newIsFront)
            refreshCameraStabilization()
            // Reading and clearing pendingSwitch in one synchronized block means each switch
            // request produces at most one metrics report, even if several switch events arrive.
            val pendingRequest = synchronized(cameraState) {
                cameraState.frontCamera.value = newIsFront
                val request = cameraState.pendingSwitch
                cameraState.pendingSwitch = null
                request
            }
            if (pendingRequest == null) {
                return
            }
            // The result code is "0" when the camera ended on the requested side and "-1"
            // otherwise. For example, a request with toFront=true answered by newIsFront=false
            // reports "-1" with to=front and current=back.
            MetricsReportUtils.report(
                4,
                "camr/device/switch/result",
                0L,
                if (newIsFront == pendingRequest.toFront) "0" else "-1",
                hashMapOf(
                    "from" to pendingRequest.from,
                    "to" to (if (pendingRequest.toFront) "front" else "back"),
                    "current" to (if (newIsFront) "front" else "back"),
                    "cameraOpen" to "true",
                ),
            )
        }
    }

    var zoomLevel = -1f

    /** Window brightness read when the right panel is built; -1 means the window sets none. */
    var originalBrightness = -1f

    private val saveEnergyFlow = MutableStateFlow(false)
    val saveEnergy: StateFlow<Boolean> = saveEnergyFlow

    var resourceEventQueue: ResourceEventQueueManager? = null
    val hasShowResourceLibrary = MutableStateFlow(false)
    val mutex = Mutex()

    val effectManager = UnicastEffectManager()

    var foregroundObserver: ActivityTracker.StepListener? = null
    private var hydraListener: ChannelStateLambda? = null
    var displaySetManager: DisplaySetManager? = null
    var displaySetController: DofManager? = null
    var beautyManager: IBeautyManager? = null
    @get:JvmName("getVoiceChangerManager")
    internal var voiceChangerManager: VoiceChangerManager? = null

    /**
     * Order matters here. The camera handler is added before any collector can call
     * refreshCameraStabilization. The guest-mode beauty init runs synchronously, so when a beauty
     * manager exists, beautyReady is already true before its collector starts.
     */
    init {
        KLog.i(TAG, "create HomeViewModel init")
        val api = ServiceLookup.getService(IThunderApi::class.java)
        thunderApi = api
        api?.addCameraEventHandler(cameraEventHandler)
        // Every distinct video source state reapplies stabilization, because the reported modes
        // are read again on each refresh.
        viewModelScope.launch {
            thunderApi?.getVideoSourceControl()?.sourceState
                ?.map { it }
                ?.distinctUntilChanged()
                ?.collect { refreshCameraStabilization() }
        }
        beautyManager = ServiceLookup.getService(IBeautyManager::class.java)
        val uidFlow = ServiceLookup.getService(ILoginService::class.java)?.getUidFlow()
        val startModeFlow = StartModeRepo.getInstance().allLiveState
        val vipService = ServiceAccessor.getVipService()
        // The voice changer receives viewModelScope. onCleared still cancels its jobs explicitly
        // and marks it destroyed.
        voiceChangerManager =
            VoiceChangerManager(viewModelScope, thunderApi, startModeFlow, vipService?.vipState, uidFlow)
        observerHydraState()
        initBeautyWithoutUid()

        val loginUidFlow = ServiceLookup.getService(ILoginService::class.java)?.getUidFlow()
        // Runs once for each value of the login uid flow, initializing the beauty service again
        // for that uid (0 while signed out) with its last argument true. With no login service,
        // uidFlow is null and the coroutine ends at once.
        viewModelScope.launch {
            initBeauty(loginUidFlow)
        }
        val ultronManager = ServiceLookup.getService(IUltronManager::class.java)
        if (ultronManager != null) {
            AppConfigs.lazyConfig.value
            ultronManager.initUltron("YOUR_ULTRON_APP_ID", AppContextHolder.getAppContext())
        }
        // beautyReady is a StateFlow, so this collector sees the current value immediately and
        // then each later change.
        viewModelScope.launch {
            beautyReady.collect { ready ->
                if (ready) {
                    refreshCameraStabilization()
                }
            }
        }
        viewModelScope.launch {
            resumeReplaceCapturePicture()
        }
        viewModelScope.launch {
            initDefaultDisplay()
        }
        viewModelScope.launch {
            observeStartLiveStatus()
        }
    }

    /**
     * Reads the camera's modes on every call and publishes whether stabilization is supported
     * before deciding anything. With modes {}, the enabled flow becomes false and no mode is set
     * on the camera. With modes {EIS} and the preference on, the flow becomes true and
     * applyCameraStabilization picks EIS.
     */
    private fun refreshCameraStabilization() {
        val enabledFlow = stabilizationEnabledFlow
        val isFront = thunderApi?.isFrontCamera() ?: frontCameraFlow.value
        val modes = thunderApi?.getCameraStabilizationModes() ?: emptySet()
        val isSupported = modes.contains(CameraStabilizationMode.OIS) ||
            modes.contains(CameraStabilizationMode.EIS)
        stabilizationSupportedFlow.value = isSupported
        val shouldEnableOis = StabilizationSettings.isEnabled()
        KLog.i(
            TAG,
            "refreshCameraStabilization: front=$isFront modes=$modes supported=$isSupported want=$shouldEnableOis",
        )
        if (!isSupported) {
            enabledFlow.value = false
            return
        }
        val enabled = StabilizationSettings.isEnabled()
        enabledFlow.value = enabled
        applyCameraStabilization(enabled, modes)
    }

    // Prefers OIS, falls back to EIS, otherwise turns stabilization off
    fun applyCameraStabilization(needStabilization: Boolean, modes: Set<CameraStabilizationMode>) {
        // Worked cases: needStabilization false sets OFF. True with {OIS, EIS} sets OIS, true with
        // {EIS} sets EIS, and true with {} sets OFF.
        var mode = CameraStabilizationMode.OFF
        if (needStabilization) {
            mode = CameraStabilizationMode.OIS
            if (!modes.contains(mode)) {
                mode = CameraStabilizationMode.EIS
                if (!modes.contains(mode)) {
                    mode = CameraStabilizationMode.OFF
                }
            }
        }
        val ret = thunderApi?.setCameraStabilizationMode(mode)
        KLog.i(TAG, "applyCameraStabilization: enabled=$needStabilization mode=$mode ret=$ret")
    }

    /**
     * Returns true for every start live type other than 1, including when the service or its
     * current value is missing.
     */
    fun isShadowMode(): Boolean {
        return ServiceLookup.getService(IStartWayService::class.java)?.getCurrentStartLiveType()?.value != 1
    }

    /**
     * Installs a channel state listener on the shared Hydra proxy and mirrors its state flow into
     * latestValueFlow for as long as viewModelScope lives.
     */
    private fun observerHydraState() {
        val hydraService = HydraServiceProxy.getInstance()
        val listener = ChannelStateLambda(this, 21)
        hydraListener = listener
        HydraLogger.debug(hydraService.tag, "setChannelStateListener:$listener")
        hydraService.channelStateListener = listener
        viewModelScope.launch {
            HydraServiceProxy.getInstance().stateFlow.collect { state ->
                latestValueFlow.value = state
            }
        }
        viewModelScope.launch { ObserverHydraState(this@HomeViewModel).observe() }
    }

    /**
     * Initializes beauty without a uid, so effects can run before login. If no beauty manager is
     * registered, it returns without marking beautyReady.
     */
    private fun initBeautyWithoutUid() {
        KLog.i(TAG, "initBeautyWithoutUid: initialize beauty service for guest mode")
        val manager = ServiceLookup.getService(IBeautyManager::class.java) ?: return
        manager.initBeautyService(null, AppContextHolder.getAppContext(), false)
        listenBeautyPanel(manager)
        beautyReadyFlow.tryEmit(true)
    }

    private suspend fun initBeauty(uidFlow: StateFlow<*>?) {
        uidFlow?.collect {
            beautyManager?.initBeautyService(it as? Long, AppContextHolder.getAppContext(), true)
            beautyManager?.let { listenBeautyPanel(it) }
        }
    }

    // Each init builds a new beauty service, so its panel gets the handler that feeds eventFlow,
    // and the home screen gets the service to hand it the preview containers. The service brings
    // a new effect engine, so the display settings get their render made again on it.
    private fun listenBeautyPanel(manager: IBeautyManager) {
        manager.beautyService?.getLiveBeautyPanelApi()?.setLiveBeautyPanelEventHandler(BeautyPanelEventHandler(this))
        beautyServiceFlow.value = manager.beautyService
        displaySetManager?.run { effectRender?.release(); effectRender = null; applyAllEffects() }
    }

    private suspend fun resumeReplaceCapturePicture() {
        ResumeReplaceCapturePicture(this).resumeReplaceCapturePicture()
    }

    private suspend fun initDefaultDisplay() {
        displaySetManager = DisplaySetManager(viewModelScope)
        displaySetController = DofManager(viewModelScope, beautyReadyFlow)
    }

    /**
     * Forwards every start live type into liveStatusMutableFlow. With no start way service,
     * nothing is ever emitted.
     */
    private suspend fun observeStartLiveStatus() {
        ServiceLookup.getService(IStartWayService::class.java)?.getCurrentStartLiveType()?.collect { liveType ->
            liveStatusMutableFlow.tryEmit(liveType)
        }
    }

    /**
     * Registration happens inside a viewModelScope coroutine. Calling this twice adds a second
     * observer, but only the newer one stays in foregroundObserver for onCleared to remove.
     */
    fun observeAppInForeground() {
        viewModelScope.launch {
            val observer = object : ActivityTracker.StepListener {
                override fun onAppEnterForeground() {
                    resumeFlow.tryEmit(Unit)
                }

                override fun onAppEnterBackground() {}
            }
            foregroundObserver = observer
            ActivityTracker.add(observer)
        }
    }

    /**
     * True only when the mic state value is exactly true. A missing engine or a null state counts
     * as inactive.
     */
    fun isMicActive(): Boolean {
        return thunderApi?.getMicState()?.value == true
    }

    /**
     * Asks the camera for the other side. The request waits in cameraState until the switch event
     * reports the side the camera really opened, and the choice is kept for the next start.
     */
    fun flipCamera() {
        val api = thunderApi ?: return
        if (api.isCameraSwitching()) return
        val toFront = synchronized(cameraState) {
            val front = cameraState.frontCamera.value
            cameraState.pendingSwitch = CameraFacingState.CameraSwitchRequest(!front, if (front) "front" else "back")
            !front
        }
        CommonPrefs.getInstance()?.putBoolean("SP_CAMERA_IS_FRONT", toFront)
        KLog.i(TAG, "flipCamera: toFront=$toFront ret=${api.switchCamera()}")
    }

    fun isSaveEnergy(): Boolean = saveEnergy.value

    fun setSaveEnergy(isSave: Boolean) {
        BooleanLogger.info("setSaveEnergy ", TAG, isSave)
        saveEnergyFlow.tryEmit(isSave)
    }

    /**
     * A sessionId of 0 completes at once with -2, without touching the gate. For the current
     * owner, the gate is reset first: owner becomes 0, the generation advances so a remembered
     * restart can no longer be reused, and started turns false. The stop is invoked even for a
     * non-owner, and a throw from the invoker becomes a failed future instead of escaping.
     */
    fun releasePreview(sessionId: Long): CompletableFuture<*> {
        val currentOwner = synchronized(previewSessionManager.lock) { previewSessionManager.owner }
        // Only the owner's release passes the pending switch request to the completion callback.
        // Releases for other sessions pass null.
        val request = if (sessionId == currentOwner) {
            synchronized(cameraState) { cameraState.pendingSwitch }
        } else {
            null
        }
        val gate = previewSessionManager
        val future: CompletableFuture<*> = synchronized(gate.lock) {
            if (sessionId == 0L) {
                CompletableFuture.completedFuture(-2)
            } else {
                if (sessionId == gate.owner) {
                    gate.owner = 0L
                    gate.revision += 1L
                    gate.stopRequest = null
                    gate.stopped = false
                }
                val stopFuture = try {
                    gate.notifier.invoke(sessionId, true) as CompletableFuture<*>
                } catch (e: Throwable) {
                    CompletableFuture<Int>().apply { completeExceptionally(e) }
                }
                stopFuture.thenApply { it }
            }
        }
        // whenComplete runs the callback for success and failure alike. It runs on the thread that
        // completes the future, or on the caller's thread if the future is already done.
        return future.whenComplete { _, _ -> finishPendingSwitch(request, false) }
    }

    /**
     * Releases the preview held right now, so another user can open the camera. The future gives
     * the stop code, where -2 means no preview was held.
     */
    fun stopCamera(): CompletableFuture<*> =
        releasePreview(synchronized(previewSessionManager.lock) { previewSessionManager.owner })

    /**
     * Re-acquires the preview for the current owner. It returns without doing anything if there is
     * no engine or if acquire returns null.
     */
    suspend fun restoreCameraModeAfterScreenRecord(hasView: Boolean) {
        val api = thunderApi ?: return
        val gate = previewSessionManager
        val currentOwner = synchronized(gate.lock) { gate.owner }
        val session = gate.acquire(currentOwner, isShadowMode()) ?: return
        RestoreCameraModeAfterScreenRecord(this, session, hasView, api).run()
        // join blocks, so it runs on the IO dispatcher. The scale mode is restored only when the
        // start returned 0 and a view exists; 1 means fit and 2 is used otherwise.
        withContext(Dispatchers.IO) {
            val ret = gate.restore(session, isShadowMode()).join()
            if (ret == 0 && hasView) {
                api.setLocalCanvasScaleMode(if (SettingsRepo.isFit()) 1 else 2)
            }
        }
    }

    fun restorePreviewScaleMode() {
        val scaleFit = SettingsRepo.isFit()
        BooleanLogger.info("restorePreviewScaleMode: fit=", TAG, scaleFit)
        thunderApi?.setLocalCanvasScaleMode(if (scaleFit) 1 else 2)
    }

    /**
     * Returns -1 without a camera engine; otherwise it returns the engine's own result code.
     */
    suspend fun setFrontCameraMirrorEnabled(enabled: Boolean): Int {
        val api = thunderApi ?: return -1
        return api.setFrontCameraMirrorEnabled(enabled)
    }

    /**
     * Passes an action on to the workspace widget that shows item; "edit_properties" runs the
     * widget's edit entry (a text widget reopens its text editor). Other actions are only logged.
     */
    fun sendWidgetAction(item: ResourceItem, action: String) {
        KLog.i(TAG, "sendWidgetAction: id=${item.id}, action=$action")
        if (action != "edit_properties") return
        (ActivityTracker.currentActivity as? HomeActivity)?.getWorkspaceView()
            ?.findWidgetByResourceItem(item)?.invokeEditMenu()
    }

    /**
     * After the first show, later calls look up the tagged fragment, make its view visible again
     * and re-enable its back callback. Before the first show, the call stops if
     * ResourceLibraryFragment.resume is set. Otherwise, setting hasShowResourceLibrary is the only
     * change this method makes.
     */
    fun showResourceLibrary(fragmentManager: FragmentManager) {
        if (hasShowResourceLibrary.value) {
            val fg = fragmentManager.findFragmentByTag("ResourceLibraryFragment")
            if (fg is ResourceLibraryFragment) {
                val view: View? = fg.getView()
                view?.setVisibility(View.VISIBLE)
                val backCallBack: OnBackPressedCallback? = fg.backPressCallback
                backCallBack?.isEnabled = true
            }
            return
        }
        if (ResourceLibraryFragment.resumed) {
            KLog.w(TAG, "showResourceLibrary: already showing, return")
            return
        }
        hasShowResourceLibrary.value = true
    }

    /**
     * acquire and start run on the calling thread; only the blocking join moves to the IO
     * dispatcher. If acquire refuses the session, the returned job ends at once.
     */
    fun startPreView(sessionId: Long, hasView: Boolean): Job {
        // Captured at call time, so onCleared nulling thunderApi later does not reach a start
        // already under way.
        val api = thunderApi
        val shadow = isShadowMode()
        val gate = previewSessionManager
        val session = gate.acquire(sessionId, shadow)
        val future = if (session != null) gate.restore(session, isShadowMode()) else null
        if (session != null) viewModelScope.launch { startPreView(future as CompletableFuture<Int>, api, sessionId, session, hasView) }

        return viewModelScope.launch(context = Dispatchers.IO) {
            val ret = future?.join() ?: return@launch
            if (ret == 0 && hasView && api != null) {
                api.setLocalCanvasScaleMode(if (SettingsRepo.isFit()) 1 else 2)
            }
        }
    }

    /**
     * Without an owner, the result is an immediate -2. A stored restart for the same owner and
     * generation is shared while it runs, or after it finished with 0. For example, take owner 5
     * at generation 3 with a stored (5, 3) restart that returned -1: the generation becomes 4, the
     * preview is invoked with false, and (5, 4, new future) is stored.
     */
    fun restartPreview(): CompletableFuture<*> {
        val request = synchronized(cameraState) { cameraState.pendingSwitch }
        val gate = previewSessionManager
        val future: CompletableFuture<*> = synchronized(gate.lock) {
            val owner = gate.owner
            if (owner == 0L) {
                CompletableFuture.completedFuture(-2)
            } else {
                val pending = gate.stopRequest?.takeIf {
                    it.owner == owner && it.revision == gate.revision
                }
                // A pending restart is reused while it runs or once it finished with 0
                val reusable = pending != null && (
                    !pending.actual.isDone || try {
                        // isDone was checked first, so getNow never returns its -1 default here.
                        // It throws CompletionException for a failed restart and
                        // CancellationException for a cancelled one, and either makes the restart
                        // non-reusable.
                        pending.actual.getNow(-1) == 0
                    } catch (e: CompletionException) {
                        false
                    } catch (e: CancellationException) {
                        false
                    }
                    )
                if (pending != null && reusable) {
                    pending.actual.thenApply { it }
                } else {
                    // Advancing the generation before invoking means an earlier stored restart can
                    // never match again, even if it later completes with 0.
                    gate.revision += 1L
                    gate.stopped = false
                    val restartFuture = try {
                        gate.notifier.invoke(gate.owner, false) as CompletableFuture<*>
                    } catch (e: Throwable) {
                        CompletableFuture<Int>().apply { completeExceptionally(e) }
                    }
                    gate.stopRequest = PreviewRestoreGate.StopRequest(gate.owner, gate.revision, restartFuture as CompletableFuture<Any?>)
                    restartFuture.thenApply { it }
                }
            }
        }
        // The callback receives the pending switch request read at the start of this call, even if
        // a switch event clears it meanwhile.
        return future.whenComplete { _, _ -> finishPendingSwitch(request, true) }
    }

    /**
     * A switch still pending when the preview stops or restarts ends here with the facing the
     * camera reports, and is reported like one answered by a switch event.
     */
    private fun finishPendingSwitch(request: CameraFacingState.CameraSwitchRequest?, cameraOpen: Boolean) {
        val front = thunderApi?.isFrontCamera() ?: return
        if (request == null || !cameraState.finishSwitch(request, front)) return
        MetricsReportUtils.report(
            4,
            "camr/device/switch/result",
            0L,
            if (front == request.toFront) "0" else "-1",
            hashMapOf(
                "from" to request.from,
                "to" to (if (request.toFront) "front" else "back"),
                "current" to (if (front) "front" else "back"),
                "cameraOpen" to cameraOpen.toString(),
            ),
        )
    }

    fun updateBeautyPanelShow(isShow: Boolean) {
        BooleanLogger.info("updateBeautyPanelShow ", TAG, isShow)
        eventFLow.tryEmit(isShow)
    }

    /**
     * The foreground observer goes first, then the preview owned right now is released; an owner
     * of 0 just yields -2. Beauty history hooks and the voice changer follow, and the camera
     * handler and engine reference go last.
     */
    override fun onCleared() {
        super.onCleared()
        KLog.i(TAG, "onCleared Start")
        foregroundObserver?.let { ActivityTracker.remove(it) }
        foregroundObserver = null
        releasePreview(synchronized(previewSessionManager.lock) { previewSessionManager.owner })
        val manager = ServiceLookup.getService(IBeautyManager::class.java)
        val beautyService: ILiveBeautyService? = manager?.beautyService
        val historyComponentApi: IHistoryComponentApi? =
            beautyService?.getBeautyComponentApi(IHistoryComponentApi::class.java)
        if (historyComponentApi != null) {
            historyComponentApi.setLiveStateProxy(null)
            historyComponentApi.setPreviewOptProxy(null)
        }
        voiceChangerManager?.destroy()
        voiceChangerManager = null
        val hydraService = HydraServiceProxy.getInstance()
        if (hydraListener != null && hydraService.channelStateListener === hydraListener) {
            hydraService.channelStateListener = null
        }
        hydraListener = null
        thunderApi?.removeCameraEventHandler(cameraEventHandler)
        thunderApi = null
        beautyManager = null
    }

    /**
     * Emits the current time, so every call carries a fresh value that the replay slot keeps for
     * late collectors.
     */
    fun updateOvoBeautyMallHide() {
        val time = System.currentTimeMillis()
        LogFormatter.info("updateOvoBeautyMallHide ", time, TAG)
        ovoBeautyMallHideMutableFlow.tryEmit(time)
    }

    class ViewModelMarker

    companion object {
        private const val TAG = "HomeViewModel"

        /** True unless the start live type is 1 (screen record), as isShadowMode reports. */
        fun isStartWayNotLive(): Boolean =
            ServiceLookup.getService(IStartWayService::class.java)?.getCurrentStartLiveType()?.value != 1
    }
}
