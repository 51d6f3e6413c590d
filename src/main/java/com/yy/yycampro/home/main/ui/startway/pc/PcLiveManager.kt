/*
 * Links the phone to a PC for live streaming along one of two paths. When the start-live type is
 * 1, a Participation wrapping a CameraStartTask owns the link. Otherwise a camera frame observer
 * is registered and the link is driven through the ultron manager. The live state, found PCs and
 * the selected PC are MutableStateFlows read by observers and by collectors started in init on the
 * StartModeRepo scope. The recording owner sits in one OwnerSlot claimed under a lock, and callbacks
 * re-check ownership before changing state. QR scans are serialised by scanLock plus an identity
 * token, so an older scan's cleanup cannot reset a newer scan.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import android.graphics.Bitmap
import android.os.Build

import com.google.gson.Gson
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.R
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.pc.findlist.FindPcManagerDialog
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import com.yy.yycampro.home.main.ui.startway.ultron.PcLiveMessageUtils

import java.util.Timer
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicInteger

import com.calronex.helper.StringPair
import kotlin.concurrent.timerTask
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.AppContext
import unnamed.AutoLinkHistory
import unnamed.AxisCenter
import unnamed.CompletionSignal
import unnamed.CoroutineScopes
import unnamed.FindListItemData
import unnamed.FindPcData
import unnamed.DispatchingThunk
import unnamed.JsonUtils
import unnamed.ListConsumer
import unnamed.OwnerSlot
import unnamed.PXConfig
import unnamed.PcLinkParam
import unnamed.ItemGroup
import unnamed.StartWayPageHolder
import unnamed.StatReporter
import unnamed.ThunderFrameAwaiter
import unnamed.QrDecoder
import unnamed.showTwoButtonDialog
import unnamed.ZipScanTask

/**
 * PC直播管理器：管理PC直播的启动、停止、二维码扫描、找PC等功能
 * @param startModeRepo 直播启动方式仓库
 */
class PcLiveManager(private val startModeRepo: StartModeRepo) {

    /** 当前PC直播状态 */
    @JvmField
    val liveState = MutableStateFlow<PCLiveState>(PCLiveState.Init)

    /**
     * Resolved on first access and cached. When it is null, startPcLink returns early and the
     * startLink and stopLink calls do nothing.
     */
    val ultronManager: IUltronManager? by lazy { AxisCenter.getService(IUltronManager::class.java) }

    /** 录屏PC连接的owner */
    @JvmField
    val ownerHolder = OwnerSlot<Participation>()

    /**
     * The audio sender is given this manager, so audio forwarding and the switch, reset and
     * parameter commands go through one controller bound to this instance.
     */
    @JvmField
    val ultronController = PcLiveMessageUtils(SendAudioStreamAction(this))

    /**
     * Guards autoParamTimer, so a start always cancels the previous timer before replacing it and
     * a stop sees a consistent value.
     */
    private val timerLock = Any()

    /**
     * Guards scanJobActive, scanToken and scanCoroutine together; both scan entry points test
     * scanJobActive under it, so only one scan is admitted at a time.
     */
    val scanLock = Any()

    /**
     * Holds at most one pending wait for a recording that is not yet ready; startRecordScanQR and
     * stopRecordScanQR share its lock and current slot.
     */
    private val screenScanReadyAwaiter = ScreenScanReadyAwaiter(CoroutineScopes.background)

    /**
     * Kept equal to the size of findPcList by the first collector launched in init.
     */
    val findPcCount = MutableStateFlow(0)

    private val findPcList = MutableStateFlow<List<FindPcData>>(emptyList())

    /**
     * Exposes the same mutable instance as findPcList rather than a read-only view.
     */
    val findPcListFlow = findPcList

    private val selectedFindPc = MutableStateFlow<FindPcData?>(null)

    /**
     * Same instance as selectedFindPc; updateCurSelectedFindPc writes it and linkCurSelectedFindPc
     * reads it.
     */
    val selectedFindPcFlow = selectedFindPc

    /**
     * Reset to true whenever a find starts and set to false when a camera-mode QR scan starts.
     */
    val canUpdateRtmpPublishFailed = MutableStateFlow(true)

    /**
     * Set to Finding by startFindPc and returned to Init by stopFindPc.
     */
    val findPcState = MutableStateFlow<FindPcState>(FindPcState.Init)

    /** Wi-Fi页当前方式：true 为查找局域网PC，false 为扫码。 */
    val isFindMode = MutableStateFlow(false)

    /** PC开播页当前 tab：0 扫码，1 USB */
    val selectedIndex = MutableStateFlow(0)

    /** 上次通过找PC选中连接过时为 true，PC页先自动找PC而不是扫码 */
    val isEasyLinkAutomatic = MutableStateFlow(getAutoLinkHistory()?.selected == true)

    /** 扫码连接失败的原因，null 表示没有失败 */
    val linkState = MutableStateFlow<PcLinkFailState?>(null)

    private val findTimerLock = Any()

    /**
     * Concurrent map; stopRecordPCLink reads the publish URL under key "a" and clears the whole
     * map on each of its exit paths.
     */
    val rtmpParams: MutableMap<String, String> = ConcurrentHashMap<String, String>()

    /** 每次找PC/停止找PC递增，用于丢弃过期的结果 */
    private val findGeneration = AtomicInteger(0)

    internal val linkStateListener = VirtualCameraEventListener(this)

    var startingPc = false

    /**
     * Replaced by each startFindPc, then cancelled and nulled by stopFindPc.
     */
    var findPcJob: Job? = null

    /** PC直播相关参数 */
    @Volatile
    @JvmField
    var pcLincParam: PcLinkParam? = null

    /**
     * Identity token of the current recording scan; compared with === so completion and exit
     * callbacks from an older scan leave a newer scan's flags alone.
     */
    @Volatile
    var scanToken: Any? = null

    /** 录屏会话ID */
    @Volatile
    var recordId: Long? = null

    /**
     * Cleared together with recordId on both paths of stopRecordPCLink.
     */
    @Volatile
    var lastSnapKey: Any? = null

    /**
     * Closed and cleared by stopRecordPCLink when the recording ids match.
     */
    var extCancel: AutoCloseable? = null

    /** 相机帧观察者实例 */
    internal var cameraObserver: VideoFrameObserver? = null

    /** 定时发送自动参数的定时器 */
    private var autoParamTimer: Timer? = null

    var pcLinkRequested = false

    /**
     * Cancelled by stopQrScan, stopRecordScanQR and the recording exit action; cancelling it is
     * how a running scan is ended.
     */
    private var scanCoroutine: Job? = null

    /**
     * True from the moment a scan is admitted until its coroutine completes; a second scan request
     * is ignored while it is set.
     */
    var scanJobActive = false

    /**
     * Only cancelled and nulled here, in stopFindTimer under findTimerLock.
     */
    private var findTimer: Timer? = null

    /**
     * All three collectors run on the StartModeRepo scope. The first keeps the count in sync, the
     * second stops the auto-param timer each time the state becomes Connected, and the third
     * starts that timer once at construction if a saved history exists.
     */
    init {
        KLog.i(TAG, "init: ")
        startModeRepo.scope.launch {
            findPcList.collect { findPcCount.value = it.size }
        }
        startModeRepo.scope.launch {
            liveState.collect { state ->
                if (state == PCLiveState.Connected) {
                    stopSendAutoParamTimer()
                }
            }
        }
        startModeRepo.scope.launch {
            if (getAutoLinkHistory() != null) {
                startSendAutoParamTimer()
            }
        }
    }

    /**
     * Returns null when the Thunder API service is absent or the copy throws.
     * CancellationException is rethrown, so cancelling the scan coroutine still ends it instead of
     * being logged as an unavailable frame.
     */
    private suspend fun copyThunderFrameForScan(): Bitmap? {
        return try {
            val api = AxisCenter.getService(IThunderApi::class.java) ?: return null
            ThunderFrameAwaiter.awaitFrame(api)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            KLog.w(TAG, "copyThunderFrameForScan unavailable: ${e.message}")
            null
        }
    }

    /**
     * Polls camera frames until the PC software's QR code decodes, then links to the addresses it
     * carries (JSON "ips", comma-separated, and "deviceName"). Unreadable payloads and payloads
     * without addresses set the fail state the Wi-Fi page shows a retry for, and polling goes on.
     */
    private suspend fun scanPcQrAndLink() {
        delay(500)
        while (true) {
            val text = copyThunderFrameForScan()?.let { bmp ->
                try {
                    QrDecoder.decode(bmp)
                } catch (e: Exception) {
                    null
                } finally {
                    bmp.recycle()
                }
            }
            if (!text.isNullOrEmpty()) {
                val json = runCatching { JSONObject(text) }.getOrNull()
                val ips = json?.optString("ips").orEmpty()
                KLog.i(TAG, "scanPcQrAndLink: decoded, json=${json != null}, ips=$ips")
                if (ips.isNotEmpty()) {
                    linkState.value = null
                    startModeRepo.updateIsInQRScan(false)
                    val pc = FindPcData(json?.optString("deviceName").orEmpty().ifEmpty { ips }, ips)
                    withContext(Dispatchers.Main) { startPcLink(2, ArrayList(ips.split(",")), pc) }
                    return
                }
                linkState.value = if (json == null) GetQrCodeFail else GetIpPortFail
            }
            delay(1000)
        }
    }

    /**
     * The participation is read before taking the lock, so the task keeps whichever owner existed
     * at scheduling time, possibly null. The schedule fires immediately and then every 3000 ms
     * until the timer is cancelled.
     */
    fun startSendAutoParamTimer() {
        KLog.i(TAG, "startSendAutoParamTimer: ")
        val participation = getCurrentParticipation()
        synchronized(timerLock) {
            autoParamTimer?.cancel()
            autoParamTimer = Timer().apply {
                schedule(PcLinkTimeoutTask(this@PcLiveManager, participation), 0L, 3000L)
            }
        }
    }

    /**
     * Stores the JSON under the same key that getAutoLinkHistory reads; nothing is written when
     * PXConfig.instance() is null.
     */
    internal fun updateAutoLinkHistory(history: AutoLinkHistory) {
        KLog.i(TAG, "updateAutoLinkHistory: data=$history")
        val historyJson = JsonUtils.toJson(history)
        PXConfig.instance()?.putString("pc_auto_link_history_key", historyJson)
        isEasyLinkAutomatic.value = history.selected
    }

    /**
     * 仅当[participation]仍是当前owner且未退出时，在持有租约期间执行[block]
     */
    fun runWithCleanup(participation: Participation, block: () -> Unit) {
        // A cheap identity check first, so a participation that has already been replaced never
        // acquires a lease.
        if (getCurrentParticipation() !== participation) {
            return
        }
        // An IllegalStateException from acquireLease is treated as the task having ended, and the
        // block is skipped without logging.
        val lease = try {
            participation.participation.acquire()
        } catch (e: IllegalStateException) {
            return
        }
        try {
            // Checked again after the lease is held, because ownership can change between the
            // first check and the acquire; an exited task is skipped as well.
            if (getCurrentParticipation() === participation && !participation.participation.exitRequested) {
                block()
            }
        } finally {
            // Always closed, even if the block throws, so the lease never outlives the call.
            lease.close()
        }
    }

    /**
     * Public entry for a link, where type 2 means a Wi-Fi link built from the chosen PC and any
     * other type means USB. With a HomeActivity in front, the orientation check either shows a
     * dialog or continues at once. The dialog's confirm action continues the link and its cancel
     * action calls onClose.
     */
    fun startPcLink(
        type: Int,
        ips: ArrayList<String> = ArrayList(),
        pc: FindPcData? = null,
        onClose: (() -> Unit)? = null
    ) {
        KLog.i(TAG, "startPcLink: 已登录")
        if (ultronManager == null) {
            KLog.w(TAG, "startPcLink: ultronManager is null")
            return
        }
        val activity = ActivityTracker.currentActivity as? HomeActivity
        val stoppedDfVal = activity?.let { home ->
            if (home.isVideoCaptureLandscape() || startModeRepo.landscapeRequested) {
                KLog.i(TAG, "startPcLink: ips=$ips 相机是横屏屏，直接弹窗提示")
                val fragmentManager = home.supportFragmentManager
                val title = home.getString(R.string.pc_current_is_landscape)
                val cameraAdaptHint = home.getString(R.string.pc_adapt_landscape)
                val cancelCutTask = home.getString(R.string.stream_cancel)
                fragmentManager.showTwoButtonDialog(
                    title,
                    "",
                    false,
                    cameraAdaptHint,
                    cancelCutTask,
                    { startPcLinkAfterCheckLandscape(type, ips, pc) },
                    { onClose?.invoke() }
                )
            } else {
                KLog.i(TAG, "startPcWifiLink: ips=$ips 相机已经是竖屏，直接开播")
                startPcLinkAfterCheckLandscape(type, ips, pc)
                // Makes this branch non-null, so the fallback below does not start the link a
                // second time.
                Unit
            }
        }

        // Runs when no orientation check took place, so the link starts without any prompt.
        if (activity == null || stoppedDfVal == null) {
            KLog.i(TAG, "startPcLink: 没检查到横竖屏，直接开播")
            startPcLinkAfterCheckLandscape(type, ips, pc)
        }
    }

    /**
     * On Connected, stores the start time; on Disconnect or ConnectError, reports the elapsed
     * whole seconds. For example, a start at 1,000,000 ms and an end at 1,090,500 ms give 90
     * (integer division). When no start time is stored, the default is the current time and the
     * duration is about 0.
     */
    fun updatePcLiveState(pcLiveState: PCLiveState) {
        KLog.i(TAG, "updatePcLiveState: $pcLiveState")
        liveState.tryEmit(pcLiveState)
        startModeRepo.updateAllLiveState()
        if (pcLiveState == PCLiveState.Connected) {
            // 记录PC开播时间
            PXConfig.instance()?.saveString("pc_live_start_time", System.currentTimeMillis().toString())
        } else if (pcLiveState == PCLiveState.Disconnect || pcLiveState == PCLiveState.ConnectError) {
            val startTime = PXConfig.instance()
                ?.getLong("pc_live_start_time", System.currentTimeMillis())
                ?: 0L

            // startTime is 0 only when PXConfig.instance() is null, and then no report is sent.
            if (startTime > 0L) {
                val duration = (System.currentTimeMillis() - startTime) / 1000L
                StatReporter.report(
                    "60140001",
                    hashMapOf<String, String>(
                        "live_type_id" to "PC",
                        "func_eft_dr" to duration.toString()
                    )
                )
            }
        }
    }

    /**
     * Reads the slot without the ownerHolder lock, so callers may see a value that is replaced
     * right afterwards.
     */
    fun getCurrentParticipation(): Participation? = ownerHolder.owner

    /**
     * Does nothing when no PC is selected. Otherwise the comma-separated ips string is split, so
     * "a,b" becomes two entries, and a type 2 link is started with the selected entry.
     */
    fun linkCurSelectedFindPc() {
        val curSelectedFindPcKey = selectedFindPc
        KLog.i(TAG, "linkCurSelectedFindPc: curSelectedFindPcKey=$curSelectedFindPcKey")
        val curSelectedFindPcData = curSelectedFindPcKey.value
        curSelectedFindPcData?.let {
            val ips = it.ips.orEmpty().split(",")
            KLog.i(TAG, "linkCurSelectedFindPc: ips=$ips")
            startPcLink(
                type = 2,
                ips = ArrayList(ips),
                pc = it
            )
        }
    }

    /**
     * Forwards the switch only while Connected with a link param present; the result callback is
     * empty.
     */
    fun onLocalSwitchCamera() {
        val currentParam = pcLincParam
        KLog.i(TAG, "onLocalSwitchCamera: mPcLincParam=$currentParam, pcLiveState=${liveState.value.name}")
        val param = pcLincParam
        if (liveState.value == PCLiveState.Connected && param != null) {
            ultronController.scheduleSwitchWithCallback(param.cid, param.linkId) { pcLincParam === param }
        }
    }

    /**
     * Frames go out only while this participation is still the owner and the state is Connected,
     * and only under a lease on its screen output. cameraObserver is set to null, so a later
     * camera-mode start registers a fresh VideoFrameObserver. checkNotNull throws
     * IllegalStateException when the Thunder service is missing.
     */
    fun bindParticipation(participation: Participation) {
        val sink = StartWayPageHolder<Participation>(
            participation.participation,
            StartWayPresenter { getCurrentParticipation() === participation },
            DispatchingThunk(this, 0),
            StartWayCallback { data, len -> ultronManager?.sendVirtualCameraVideoStream(participation.params.cid, data, len) }
        )
        val observer = CameraFrameForwarder(sink)
        cameraObserver = null
        checkNotNull(AxisCenter.getService(IThunderApi::class.java)).registerCameraEncodedFrameObserver(observer)
    }

    /**
     * Emits the selection, then sets each item's selected flow to true exactly where its key
     * equals data.key; items sharing that key are all marked selected.
     */
    fun updateCurSelectedFindPc(data: FindPcData) {
        KLog.i(TAG, "curSelectedFindPcData: data=$data ")
        selectedFindPc.tryEmit(data)
        findPcList.value.forEach { item ->
            val curKey = data.key
            val itemKey = item.key
            val selected = item.selected
            selected.tryEmit(itemKey == curKey)
            KLog.i(TAG, "curSelectedFindPcData: list data=$itemKey, selected=${selected.value} ")
        }
    }

    /**
     * Fills the find-list dialog's rows with the found PCs, one row per PC with its addresses, and
     * marks the linked one. Runs on the main thread until the caller's scope ends.
     */
    suspend fun observeFindList(dialog: FindPcManagerDialog) {
        withContext(Dispatchers.Main) {
            findPcList.collect { list ->
                val rows = list.map { FindListItemData(it.key, it.ips.orEmpty()) }
                markLinkedRows(rows)
                dialog.listAdapter?.apply {
                    items.clear()
                    items.addAll(rows)
                    notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Follows the link state for the find-list dialog: the footer shows the linked PC's addresses
     * and the row of that PC is marked while Connected.
     */
    suspend fun observeConnectState(dialog: FindPcManagerDialog) {
        withContext(Dispatchers.Main) {
            liveState.collect {
                dialog.binding?.footerText?.text = pcLincParam?.selectedItem?.ip ?: ""
                dialog.listAdapter?.let { markLinkedRows(it.items) }
            }
        }
    }

    private fun markLinkedRows(rows: List<FindListItemData>) {
        val linked = if (liveState.value == PCLiveState.Connected) pcLincParam?.selectedItem else null
        rows.forEach { it.connected.value = it.key == linked?.key }
    }

    /** Runs a find-list action on the main thread, where a link may show its orientation prompt. */
    fun launchInFind(block: suspend () -> Unit): Job = CoroutineScopes.mainScope.launch { block() }

    /** Leaves the find list: the search stops and the Wi-Fi page shows QR scanning again. */
    fun exitFindList() {
        stopFindPc()
        isFindMode.value = false
    }

    /** Links, over Wi-Fi, the found PC of a find-list row, which becomes the selected one. */
    fun connect1Pc(item: FindListItemData) {
        findPcList.value.firstOrNull { it.key == item.devicesName }?.let {
            updateCurSelectedFindPc(it)
            linkCurSelectedFindPc()
        }
    }

    /**
     * Stops any scan and the previous find, then resets the flows, then bumps the generation. A
     * job started earlier, or overtaken by a later start or stop, sees a different generation and
     * returns.
     */
    fun startFindPc(sendParam: Boolean) {
        KLog.i(TAG, "startFindPc: autoLink=$sendParam")
        stopQrScan()
        stopFindPc()
        canUpdateRtmpPublishFailed.tryEmit(true)
        findPcState.tryEmit(FindPcState.Finding)
        findPcList.tryEmit(emptyList())
        selectedFindPc.tryEmit(null)
        isFindMode.value = true
        val generation = findGeneration.incrementAndGet()
        findPcJob = CoroutineScopes.common.launch {
            if (generation != findGeneration.get()) {
                return@launch
            }
            // The PC software answers the query with (key, ips) pairs; the query runs until this
            // job is cancelled by stopFindPc or a newer search.
            ultronManager?.startQueryVcamServer(object : ListConsumer() {
                override fun handleList(list: ArrayList<*>?) {
                    if (generation != findGeneration.get()) return
                    val found = list.orEmpty().filterIsInstance<StringPair>().map { FindPcData(it.first, it.second) }
                    KLog.i(TAG, "startFindPc: found=${found.map { it.key }}")
                    findPcList.tryEmit(found)
                    // 自动连接：上次选中的PC再次出现时直接连接
                    val history = getAutoLinkHistory()
                    if (sendParam && history?.selected == true && history.connectType == 2) {
                        found.firstOrNull { it.key == history.key }?.let {
                            updateCurSelectedFindPc(it)
                            linkCurSelectedFindPc()
                        }
                    }
                }
            })
            synchronized(findTimerLock) {
                findTimer?.cancel()
                findTimer = Timer().apply {
                    schedule(timerTask {
                        if (generation == findGeneration.get() && findPcList.value.isEmpty()) {
                            findPcState.tryEmit(FindPcState.FindTimeoutOrEmpty)
                        }
                    }, FIND_TIMEOUT_MS)
                }
            }
            try {
                awaitCancellation()
            } finally {
                ultronManager?.stopQueryVcamServer()
            }
        }
    }

    /**
     * The recording path (start type 1) requires a ready capture run and a free owner slot. It
     * claims the slot under a lock, admits the task, takes a lease and hands the lease to
     * PcRecordLinkTask on the shared executor; each failure undoes the earlier steps. The camera
     * path registers the frame observer, tears down the old link and starts a new one through the
     * ultron manager.
     */
    fun startPcLinkAfterCheckLandscape(type: Int, ips: ArrayList<String>, pc: FindPcData?) {
        if (isPcStartLiveType()) {
            val captureRun = AxisCenter.getService(IScreenRecordService::class.java)
                ?.currentScreenCaptureRun()
            if (captureRun == null || !captureRun.ready) {
                KLog.e(TAG, "录屏未READY/已停止，拒绝PC发布")
                updatePcLiveState(PCLiveState.ConnectError)
                return
            }
            // An unlocked pre-check that avoids building a task when the slot is plainly busy; the
            // locked check at 353 is the one that decides.
            if (getCurrentParticipation() != null || pcLincParam != null) {
                KLog.e(TAG, "旧PC owner尚未归还，拒绝覆盖")
                return
            }
            val cid = if (type == 2) buildWifiCid(pc?.ips) else buildUsbCid()
            // The second argument is the millisecond clock truncated to Int, which keeps only the
            // low 32 bits and can be negative.
            val param = PcLinkParam(cid, System.currentTimeMillis().toInt(), type, ips, pc)
            val participation = Participation(param)
            // A single-thread executor held in the companion, so record link tasks from every
            // manager instance run one at a time, in order.
            val executor: Executor = singleThreadExecutor
            // participation is assigned before the slot publishes the Participation, so any reader
            // of the owner always finds the lateinit field set.
            participation.participation = ScreenOutputLease(captureRun, executor) { owner ->
                @Suppress("UNCHECKED_CAST")
                DisconnectHandler(this).invoke(owner) as CompletableFuture<Unit>
            }
            // 只有在没有owner且没有连接参数时才能取得owner
            synchronized(ownerHolder) {
                if (ownerHolder.owner != null || pcLincParam != null) {
                    KLog.e(TAG, "并发PC开始已取得owner，拒绝第二条连接")
                    return
                }
                ownerHolder.owner = participation
            }
            // If admission fails, the slot is given back and ConnectError is emitted; pcLincParam
            // is not yet set, so there is nothing else to undo.
            try {
                participation.participation.register()
            } catch (e: Throwable) {
                ownerHolder.release(participation)
                KLog.e(TAG, "录屏PC准入拒绝", e)
                updatePcLiveState(PCLiveState.ConnectError)
                return
            }
            // If taking the lease fails, the handle is cleared and the task released before the
            // slot is given back; no state is emitted.
            val lease = try {
                participation.participation.acquire()
            } catch (e: Throwable) {
                participation.participation.release()
                ownerHolder.release(participation)
                return
            }
            // Set only after the lease is held, so the busy checks at 342 and 353 reject a second
            // start from this point on.
            pcLincParam = param
            val callback = PcLinkCallback(this, participation)
            try {
                // On success, ownership of the lease passes to PcRecordLinkTask, and this method
                // must not close it.
                executor.execute(CameraStartTask(participation, this, cid, type, ips, callback, lease))
                return
            } catch (e: RejectedExecutionException) {
                lease.close()
                participation.completion.future.complete(Unit)
                participation.participation.release()
                if (ownerHolder.release(participation) && pcLincParam === participation.params) {
                    pcLincParam = null
                }
                KLog.e(TAG, "PC创建执行器拒绝，未执行native创建", e)
                return
            }
        }

        // The camera path refuses to run while a recording owner still exists.
        if (getCurrentParticipation() != null) {
            KLog.e(TAG, "旧录屏PC连接尚未真实退出，拒绝Camera连接覆盖")
            return
        }
        val cid = if (type == 2) buildWifiCid(pc?.ips) else buildUsbCid()
        // A cid equal to the current one means the same device and target. For example, two Wi-Fi
        // starts with the same ips build the same cid, so the second is ignored.
        if (pcLincParam?.cid == cid) {
            KLog.w(TAG, "startPcLinkAfterCheckLandscape: same cid, ignore. cid=$cid")
            return
        }
        KLog.i(TAG, "startPcLinkAfterCheckLandscape: cid=$cid, type=$type, ips=${ips.getOrNull(0)}")
        KLog.i(TAG, "registerCameraObserver: cameraObserver=$cameraObserver")
        // The observer is registered only once; later camera-mode starts reuse it.
        val observer = cameraObserver
        if (observer == null) {
            val newObserver = VideoFrameObserver(this)
            cameraObserver = newObserver
            AxisCenter.getService(IThunderApi::class.java)?.registerCameraEncodedFrameObserver(newObserver)
        } else {
            KLog.w(TAG, "registerCameraObserver: cameraObserver=$observer, ignore")
        }
        // Must run before pcLincParam is assigned, because stopPcLink clears it, stops the
        // controller and emits Disconnect. Wi-Fi then moves to Connecting.
        stopPcLink(true)
        pcLincParam = PcLinkParam(cid, System.currentTimeMillis().toInt(), type, ips, pc)
        if (type == 2) {
            updatePcLiveState(PCLiveState.Connecting)
        }
        ultronController.resetPcParamCache()
        // Launched without waiting, so this method returns before the link request has been
        // handled.
        CoroutineScopes.common.launch {
            ultronManager?.startVirtualCamera(ItemGroup(cid, type, ips), linkStateListener)
        }
    }

    /**
     * Scans only when the PC tab (index 0) is selected, the start type is 1 and a recording
     * exists. A non-null framePublishPlan must match the current recording id; the ready-wait
     * passes its own id this way. A recording that is not ready is waited for; otherwise the scan
     * starts unless the state is Connected or Connecting.
     */
    fun startRecordScanQR(framePublishPlan: Long?) {
        KLog.i(TAG, "startRecordScanQR: curSelectedMethodIndex=${StartModeRepo.getInstance().pendingCount.value}")

        if (StartModeRepo.getInstance().pendingCount.value != 0) {
            KLog.e(TAG, "startRecordScanQR: 不在pc tab，不开启扫码")
            startModeRepo.updateIsInQRScan(false)
            return
        }

        val recordInfo = AxisCenter.getService(IScreenRecordService::class.java)
            ?.currentScreenCaptureRun()

        // 校验录屏信息：传入的id须与当前录屏id一致
        if (framePublishPlan != null && (recordInfo == null || recordInfo.id != framePublishPlan)) {
            return
        }

        if (!isPcStartLiveType() || recordInfo == null) {
            KLog.e(TAG, "录屏未开始/已停止，拒绝PC扫码发布")
            startModeRepo.updateIsInQRScan(false)
            return
        }

        if (!recordInfo.ready) {
            // 录屏尚未就绪：等待就绪后重新开启扫码，同一录屏只保留一个等待任务
            val awaiter = screenScanReadyAwaiter
            val id = recordInfo.id
            // Polls the run every 100 ms (ZipScanTask(this, run) tells Ready, Waiting or
            // Abandoned) until it is ready or no longer the current run.
            @Suppress("UNCHECKED_CAST")
            val state = ZipScanTask(this, recordInfo) as () -> ScreenScanReadyStep
            val onReady = { startRecordScanQR(recordInfo.id) }
            synchronized(awaiter.lock) {
                val current = awaiter.current
                // An active wait for the same recording id is kept, so repeated calls do not stack
                // waits.
                if (current != null && current.id == id && current.job.isActive) {
                    return
                }
                val previous = awaiter.current
                val pending = ScreenScanReadyAwaiter.Pending(id)
                // Lazy, so pending.job and awaiter.current are set before the body can run, and
                // the completion handler finds its own pending entry.
                val job = awaiter.scope.launch(start = CoroutineStart.LAZY) {
                    runScreenScanReadyJob(state, awaiter, pending, onReady)
                }
                pending.job = job
                awaiter.current = pending
                // Cancelled after the slot has been replaced, so the old job's completion handler
                // sees it is no longer current and leaves the slot alone.
                if (previous != null) {
                    previous.job.cancel()
                }
                job.invokeOnCompletion {
                    synchronized(awaiter.lock) {
                        if (awaiter.current === pending) {
                            awaiter.current = null
                        }
                    }
                }
                job.start()
                return
            }
        }

        if (liveState.value != PCLiveState.Connected &&
            liveState.value != PCLiveState.Connecting
        ) {
            val token = Any()
            synchronized(scanLock) {
                if (scanJobActive) {
                    KLog.i(TAG, "startRecordScanQR ignored: scan job is active")
                    return
                }
                scanJobActive = true
                scanToken = token
            }

            // The exit action cancels the scan and then joins this future. The recording's exit
            // therefore blocks until the completion handler has reset the flags and closed the
            // registration.
            val cleanupReentrant = CompletableFuture<Unit>()
            val recordCancel: AutoCloseable
            try {
                recordCancel = recordInfo.registerExitAction {
                    val job = synchronized(scanLock) {
                        if (scanToken === token) scanCoroutine else null
                    }
                    job?.cancel()
                    cleanupReentrant.join()
                }
            } catch (ex: Throwable) {
                synchronized(scanLock) {
                    if (scanToken === token) {
                        scanJobActive = false
                        scanToken = null
                    }
                }
                KLog.e(TAG, "PC扫码录屏准入拒绝", ex)
                return
            }
            startModeRepo.updateIsInQRScan(true)
            // Lazy, so scanCoroutine and the completion handler are installed before any scanning
            // starts.
            val coroutine = CoroutineScopes.common.launch(start = CoroutineStart.LAZY) {
                if (recordInfo.ready) {
                    scanPcQrAndLink()
                }
            }
            synchronized(scanLock) {
                if (scanToken === token) {
                    scanCoroutine = coroutine
                }
            }
            val onScanFinished = {
                synchronized(scanLock) {
                    if (scanToken === token) {
                        scanJobActive = false
                        scanToken = null
                        scanCoroutine = null
                    }
                }
            }
            // Runs on any completion, including cancellation before start. It frees the scan slot,
            // closes the exit registration and unblocks a waiting exit action.
            coroutine.invokeOnCompletion {
                onScanFinished()
                recordCancel.close()
                cleanupReentrant.complete(Unit)
            }
            // Cancelling a never-started lazy job completes it, so the handler above still runs
            // and performs the full cleanup.
            if (!recordInfo.ready) {
                coroutine.cancel()
                return
            }
            coroutine.start()
            return
        }
        KLog.i(TAG, "startRecordScanQR: pc连接中或者已连接，不再开启扫码")
    }

    /**
     * Camera-mode scan without a token. The busy flag is cleared in finally, even when the
     * coroutine is cancelled, so a later scan can start.
     */
    fun startScanPcQR() {
        KLog.i(TAG, "startScanPcQR: ")
        isFindMode.value = false
        synchronized(scanLock) {
            if (scanJobActive) {
                KLog.i(TAG, "startScanPcQR ignored: scan job is active")
                return
            }
            scanJobActive = true
        }
        canUpdateRtmpPublishFailed.tryEmit(false)
        // Passes false, so the link is torn down without cancelling the scan being started here.
        stopPcLink(false)
        startModeRepo.updateIsInQRScan(true)
        scanCoroutine = CoroutineScopes.common.launch {
            try {
                scanPcQrAndLink()
            } finally {
                synchronized(scanLock) {
                    scanJobActive = false
                }
            }
        }
    }

    /**
     * Bumping the generation invalidates a find job that is still running. The Init state is
     * emitted before this method returns, so a find started right after it keeps its Finding state.
     */
    fun stopFindPc() {
        findGeneration.incrementAndGet()
        findPcJob?.cancel()
        findPcJob = null
        stopFindTimer()
        findPcState.tryEmit(FindPcState.Init)
    }

    fun stopFindTimer() {
        KLog.i(TAG, "stopFindTimer: ")
        synchronized(findTimerLock) {
            findTimer?.cancel()
            findTimer = null
        }
    }

    /**
     * 停止PC直播
     * @param stopQrScan 是否停止二维码扫描
     */
    fun stopPcLink(stopQrScan: Boolean) {
        // While a recording owner exists, only its task is stopped and the outcome of the stop is
        // ignored; pcLincParam and liveState are left unchanged on this path.
        getCurrentParticipation()?.let { task ->
            if (stopQrScan) {
                stopQrScan()
            }
            stopFindPc()
            task.participation.requestExit().whenComplete { _, _ -> }
            return
        }

        if (stopQrScan) {
            stopQrScan()
        }
        stopFindPc()
        KLog.i(TAG, "stopPcLink: mPcLincParam=$pcLincParam")
        // Captured before clearing, so stopLink receives the old cid, or null when no param
        // existed.
        val cid = pcLincParam?.cid
        pcLincParam = null
        ultronController.resetPcParamCache()
        CoroutineScopes.common.launch {
            cid?.let { ultronManager?.stopVirtualCamera(it) }
        }
        stopSendAutoParamTimer()
        updatePcLiveState(PCLiveState.Disconnect)
    }

    /**
     * 停止二维码扫描
     */
    fun stopQrScan() {
        // Only cancels; the busy flags are reset by the scan coroutine's own completion or finally
        // handling.
        KLog.i(TAG, "stopQrScan: ")
        startModeRepo.updateIsInQRScan(false)
        synchronized(scanLock) {
            scanCoroutine?.cancel()
        }
    }

    /**
     * 停止录屏PC连接
     * 清理相关资源和状态
     */
    fun stopRecordPCLink() {
        // If the stored recordId differs from the current recording, or no recording exists, only
        // the local fields are cleared, with no stopPublish and no Disconnect. A null recordId
        // passes the check and takes the full stop path.
        val recordInfo = AxisCenter.getService(IScreenRecordService::class.java)
            ?.currentScreenCaptureRun()
        val currentId = recordInfo?.id
        if (recordId != null && currentId != recordId) {
            rtmpParams.clear()
            recordId = null
            lastSnapKey = null
            return
        }
        val rtmpUrl = rtmpParams["a"]
        KLog.i(TAG, "stopRecordPCLink: rtmpUrl=$rtmpUrl")
        // An empty or missing URL skips stopPublish, but the remaining cleanup still runs.
        if (rtmpUrl != null && rtmpUrl.length != 0) {
            val rtmpResult = StartModeRepo.getInstance().rtmpLiveController.stopRtmpPublish(rtmpUrl)
            KLog.i(TAG, "stopRecordPCLink: rtmpResult=$rtmpResult")
        }

        extCancel?.close()
        extCancel = null
        recordId = null
        lastSnapKey = null
        rtmpParams.clear()

        updatePcLiveState(PCLiveState.Disconnect)
    }

    /**
     * Unlike stopQrScan, this also cancels any pending ready-wait, so a recording that becomes
     * ready later does not restart the scan.
     */
    fun stopRecordScanQR() {
        KLog.i(TAG, "stopRecordScanQR: ")
        val awaiter = screenScanReadyAwaiter
        synchronized(awaiter.lock) {
            val pending = awaiter.current
            awaiter.current = null
            if (pending != null) {
                pending.job.cancel()
            }
        }
        startModeRepo.updateIsInQRScan(false)
        synchronized(scanLock) {
            scanCoroutine?.cancel()
        }
    }

    fun stopSendAutoParamTimer() {
        KLog.i(TAG, "stopSendAutoParamTimer: ")
        synchronized(timerLock) {
            autoParamTimer?.cancel()
            autoParamTimer = null
        }
    }

    companion object {
        private const val TAG = "PcLiveManager"

        /** 查找PC超时：超过该时长仍无结果即为 FindTimeoutOrEmpty。 */
        private const val FIND_TIMEOUT_MS = 10_000L

        @JvmField
        val singleThreadExecutor: ExecutorService =
            Executors.newSingleThreadExecutor { runnable -> Thread(runnable) }

        /**
         * Returns null when the config is absent, the stored string is empty or parsing throws;
         * exceptions are logged, never thrown.
         */
        fun getAutoLinkHistory(): AutoLinkHistory? {
            try {
                val paramsData = PXConfig.instance()
                    ?.getString("pc_auto_link_history_key", null)
                if (paramsData != null && paramsData.length > 0) {
                    val history = Gson().fromJson(paramsData, AutoLinkHistory::class.java)
                    KLog.i(TAG, "getAutoLinkHistory: history=$history")
                    return history
                }
            } catch (e: Exception) {
                KLog.e(TAG, "getAutoLinkHistory: ", e)
            }
            KLog.i(TAG, "getAutoLinkHistory: history=null")
            return null
        }

        /**
         * The format is "usb-<model>-<release>-<hdid>"; for example, model M1 on release 13 gives
         * "usb-M1-13-<hdid>". The hdid is fetched synchronously on the calling thread.
         */
        fun buildUsbCid(): String {
            val model = "${Build.MODEL}"
            val sdk = Build.VERSION.RELEASE
            val hdid = HiidoSDK.instance().getHdidSync(AppContext.get())
            val cid = "usb-$model-$sdk-$hdid"
            return cid
        }

        /**
         * Host goes in parentheses, so ips "a,b" give "wifi-M1(a,b)-13-<hdid>"; a null host
         * becomes the text "(null)" through string templating.
         */
        fun buildWifiCid(host: String?): String {
            val model = "${Build.MODEL}"
            val sdk = Build.VERSION.RELEASE
            val hdid = HiidoSDK.instance().getHdidSync(AppContext.get())
            val cid = "wifi-$model($host)-$sdk-$hdid"
            return cid
        }

        /**
         * True only when the start-way service exists and its current type equals 1; this value
         * selects the recording path throughout the manager.
         */
        fun isPcStartLiveType(): Boolean =
            AxisCenter.getService(IStartWayService::class.java)
                ?.currentStartLiveType
                ?.value == 1
    }

    /** 一次录屏PC连接的参与信息 */
    class Participation(@JvmField val params: PcLinkParam) {
        /**
         * Set right after construction and before the Participation is published to the owner
         * slot; all ownership callbacks use it.
         */
        lateinit var participation: ScreenOutputLease
        /**
         * Completed on the executor-rejection path so that anything waiting on this participation
         * does not wait forever.
         */
        @JvmField
        val completion = CompletionSignal()
    }
}
