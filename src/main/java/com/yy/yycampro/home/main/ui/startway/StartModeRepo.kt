/*
 * Keeps one process-wide holder of live-output state: state flows for NDI, HDMI and RTMP output
 * and an overall live state, plus the PC-link and RTMP managers, which receive this repo when they
 * are built. RTMP publish failures reach `rtmpPublishFailedEvents` only while a gate flag set by
 * `setCanUpdateRtmpPublishFailedStatus` is open, and closing the gate emits `false`. `stopAllLive`
 * shuts every output down in one call. The companion also reports a live-success statistic built
 * from the camera's current frame rate, resolution and bitrate.
 */
package com.yy.yycampro.home.main.ui.startway

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.ChannelList
import unnamed.CoroutineScopes
import unnamed.LogUtil
import unnamed.StatisticsReporter2

class StartModeRepo {

    companion object {
        @Volatile
        private var sInstance: StartModeRepo? = null

        fun getInstance(): StartModeRepo {
            KLog.i("StartModeRepo", "getInstance: ")
            if (null == sInstance) {
                synchronized(this) {
                    if (null == sInstance) {
                        sInstance = StartModeRepo()
                    }
                }
            }
            return sInstance!!
        }

        // The other forms callers reach the one repo by.
        val instance: StartModeRepo @JvmName("instanceValue") get() = getInstance()
        fun instance(): StartModeRepo = getInstance()
        fun get(): StartModeRepo = getInstance()
        operator fun invoke(): StartModeRepo = getInstance()
        @JvmField val holder: Companion = this

        @JvmStatic
        fun reportLiveSuccess(liveTypeId: String?) {
            // A missing `IThunderApi` service returns quietly, and any throwable is only logged,
            // so a failed report never reaches the caller.
            try {
                val share = AxisCenter.service(IThunderApi::class.java) ?: return
                val fps = share.getCurrentFps()
                // The `when` blocks have no `else` branch, so they must stay exhaustive over the
                // `VideoFPS` and `VideoResolution` enums. A new constant will not compile until it
                // is mapped here.
                val fpsId = when (fps) {
                    VideoFPS.FPS_24 -> "0"
                    VideoFPS.FPS_30 -> "1"
                    VideoFPS.FPS_60 -> "3"
                }
                val resolution = share.getCurrentVideoResolution()
                val resolutionId = when (resolution) {
                    VideoResolution.RESOLUTION_720P -> "0"
                    VideoResolution.RESOLUTION_1080P -> "1"
                    VideoResolution.RESOLUTION_4K -> "2"
                }
                // If the encode-params flow holds `null` or has no bitrate, the report falls back
                // to 4000. For example, a null value is sent as "4000".
                val bitRate = share.getVideoEncodeParams().value?.bitrate ?: 4000
                StatisticsReporter2.reportEvent(
                    "60139377",
                    mapOf(
                        "live_type_id" to liveTypeId.orEmpty(),
                        "cama_sr" to resolutionId,
                        "cama_fps" to fpsId,
                        "bit_rate" to bitRate.toString(),
                    ),
                )
            } catch (t: Throwable) {
                KLog.w("StartModeRepo", "reportLiveSuccess failed: $t")
            }
        }
    }

    /**
     * `SupervisorJob` keeps one failing child coroutine from cancelling the others started in this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private var canUpdateRtmpPublishFailed = false
    private var isLiveStarted = false

    /**
     * Opens or closes the gate that `updateHasRtmpPublishFailed` checks. Closing it emits `false`,
     * so the replayed value tells late collectors that no failure is pending.
     */
    fun setCanUpdateRtmpPublishFailedStatus(isLiveStarted: Boolean) {
        LogUtil.v("canUpdateRtmpPublishFailedStatus ", "StartModeRepo", isLiveStarted)
        canUpdateRtmpPublishFailed = isLiveStarted
        if (!isLiveStarted) {
            rtmpPublishFailedEvents.tryEmit(false)
        }
    }

    fun updateHasRtmpPublishFailed(state: Boolean) {
        KLog.i("StartModeRepo", "updateHasRtmpPublishFailed: state = $state , canUpdateRtmpPublishFailedStatus = $canUpdateRtmpPublishFailed")
        // While the gate is closed, failure states are dropped without being buffered.
        if (canUpdateRtmpPublishFailed) {
            rtmpPublishFailedEvents.tryEmit(state)
        }
    }

    val isInQRScan = MutableStateFlow(false)

    /** Page of the start-mode chooser in front: 0 PC, 1 NDI, 2 HDMI, 3 RTMP. */
    val pendingCount = MutableStateFlow(0)
    private val retryCount = MutableStateFlow(0)

    val isLiveBusy = MutableStateFlow(false)

    val pcLiveController = PcLiveManager(this)
    val rtmpLiveController = RtmpLiveManager(this)

    val ndiLiveState = MutableStateFlow<NDILiveState>(NDILiveState.Init)
    /**
     * Exposes the same mutable flow object, so writes through it skip the transition log in
     * `updateNDILiveState`.
     */
    val ndiLiveStateView: MutableStateFlow<NDILiveState> = ndiLiveState
    val hdmiLiveState = MutableStateFlow<HDMILiveState>(HDMILiveState.Init)
    val rtmpLiveState = MutableStateFlow<RTMPLiveState>(RTMPLiveState.Init)

    /**
     * With `replay = 1`, a new collector gets the latest value at once. `tryEmit` never suspends;
     * it can drop a value only when a slow collector has filled the buffer.
     */
    val rtmpPublishFailedEvents = MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 1)

    val allLiveState: MutableStateFlow<ALlLiveState> = MutableStateFlow(ALlLiveState.Init)

    /** True while the chooser has turned a landscape screen to portrait, so closing it turns it back. */
    var landscapeRequested = false

    /** Whether the RTMP list holds targets beyond its add row. */
    val hasAuth = MutableStateFlow(false)
    var lastUpdateTime: Long = 0


    val channelListState: MutableStateFlow<ChannelList> = MutableStateFlow(ChannelList(emptyList()))

    /**
     * Creating the singleton registers it with `LiveOutputReportHelper` and starts three
     * coroutines that log every state change for as long as their scopes live.
     */
    init {
        KLog.i("StartModeRepo", "init: ")
        LiveOutputReportHelper.init(this, CoroutineScopes.defaultScope)
        CoroutineScopes.mainScope.launch {
            ndiLiveState.collect { state ->
                KLog.i("StartModeRepo", "ndiLiveState: $state")
            }
        }
        CoroutineScopes.defaultScope.launch {
            hdmiLiveState.collect { state ->
                KLog.i("StartModeRepo", "hdmiLiveState: $state")
            }
        }
        CoroutineScopes.defaultScope.launch {
            rtmpLiveState.collect { state ->
                KLog.i("StartModeRepo", "rtmpLiveState: $state")
            }
        }
    }

    fun updateIsInQRScan(isInQRScan: Boolean) {
        LogUtil.v( "updateIsInQRScan: ", "StartModeRepo", isInQRScan)
        this.isInQRScan.tryEmit(isInQRScan)
    }

    fun updateNDILiveState(newState: NDILiveState) {
        val currentState: NDILiveState = ndiLiveState.value
        KLog.i("StartModeRepo", "updateNDILiveState: $currentState -> $newState")
        // `StateFlow` conflates equal values, so emitting the current state again does not wake
        // collectors, although the transition is still logged.
        ndiLiveState.tryEmit(newState)
        updateAllLiveState()
    }


    /** Has the RTMP manager work out its state again from its publishes; it reports back below. */
    fun updatePublishConnectionStatus() {
        rtmpLiveController.updateRtmpLiveState()
    }

    fun onRtmpLiveStateChanged(state: RTMPLiveState) {
        KLog.i("StartModeRepo", "rtmpLiveState: ${rtmpLiveState.value} -> $state")
        rtmpLiveState.value = state
        updateAllLiveState()
    }

    /**
     * Folds every output into allLiveState: any output connected makes it Connected; otherwise any
     * connecting makes it Connecting, any error ConnectError, and none of these Disconnect.
     */
    fun updateAllLiveState() {
        val states = listOf(
            pcLiveController.liveState.value.name, ndiLiveState.value.name,
            hdmiLiveState.value.name, rtmpLiveState.value.name,
        )
        val newState = when {
            "Connected" in states -> ALlLiveState.Connected
            "Connecting" in states -> ALlLiveState.Connecting
            "ConnectError" in states -> ALlLiveState.ConnectError
            else -> ALlLiveState.Disconnect
        }
        KLog.i("StartModeRepo", "updateAllLiveState: outputs=$states -> $newState")
        lastUpdateTime = System.currentTimeMillis()
        allLiveState.value = newState
    }

    /**
     * The PC link and NDI output stop on the calling thread. The RTMP stop is launched on the IO
     * scope and may finish after this method returns.
     */
    fun stopAllLive(type: String?) {
        KLog.i("StartModeRepo", "stopAllLive: ")
        pcLiveController.stopPcLink(true)
        // Only the "onKickOff" type carries a reason into the RTMP stop; any other type, null
        // included, passes null.
        val detectedReason = if (type == "onKickOff")
            "account_kicked_off"
        else
            null
        CoroutineScopes.ioScope.launch {
            rtmpLiveController.stopAllAndRelease(detectedReason)
        }
        NdiOutputConnection.getInstance().setNdiEnabled(false)
    }
}
