/*
 * Coordinates RTMP and SRT push publishing through the Ultron manager and Thunder encode
 * observation. It keeps a per-protocol native publish id, a URL-keyed publish-info snapshot, and,
 * in screen-capture mode, a ScreenOutputLease per protocol. Start paths pass canStartPublish and
 * publishWithScreenLease. Stop paths go from stopRtmpPublish/stopSrtPublish through
 * stopLeasedPublishUrl, stopPublish, releasePublisher and stopAllAndRelease. Each stop first marks
 * the id in stoppedIds and clears the id only if it is unchanged. Writes to publishInfoState are
 * serialized on its own monitor, and every state change ends in updateRtmpLiveState, which feeds
 * startModeRepo.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import com.pelmezo.livesdk.ThunderVideoEncoderConfiguration
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.startway.RTMPLiveState
import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import tv.athena.klog.api.KLog
import unnamed.AudioFrameHub
import unnamed.AudioFrameObserver
import unnamed.CloudPublisherExitAction
import unnamed.CommonPrefs
import unnamed.MetricsReportUtils
import unnamed.PublishInfo
import unnamed.PublishInfoSnapshot
import unnamed.RtmpLifecycleCallback
import unnamed.RtmpLiveProviders
import unnamed.StatReporter
import unnamed.StatisticsSource
import unnamed.TextureActionDispatcher
import unnamed.VideoMeta
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * RTMP推流管理器
 */
class RtmpLiveManager(startModeRepo: StartModeRepo) {

    /**可注入的Thunder推流服务*/
    val providers = RtmpLiveProviders()

    /**RTMP 直播状态回调*/
    val liveStateCallback: Function1<RTMPLiveState, Unit> = { state -> startModeRepo.onRtmpLiveStateChanged(state) }

    /**
     * Holds the observation phase (IDLE, ACTIVE, CLEANUP) and the set of installed stages.
     * stopObservingThunderEncodeData removes stages one by one, and canStartPublish reads the
     * phase to decide whether a start may proceed.
     */
    val encodedObservation = EncodedObservationState()

    /**按协议跟踪未完成的原生Stop的publishId*/
    val stoppedIds = ConcurrentHashMap<PublishProtocol, Int>()

    val publishMutex = Mutex()

    /**保护 publishers/publishUrlsByProtocol 的登记*/
    val publishLock = Any()

    /**各协议（RTMP/SRT）的录屏发布租约*/
    val publishers = ConcurrentHashMap<PublishProtocol, ScreenOutputLease>()
    /**
     * Identity recorded per protocol during a publish. publishWithScreenLease passes it to the
     * lease's completion, and releasePublisher removes it.
     */
    val pendingIds = ConcurrentHashMap<PublishProtocol, Int>()

    /**协议 → 录屏发布中的推流地址*/
    val publishUrlsByProtocol = ConcurrentHashMap<PublishProtocol, String>()

    /**
     * Read by publishWithScreenLease: a protocol listed here still blocks cross-mode reuse even
     * while its publish id is -1.
     */
    val activeProtocols = ConcurrentHashMap<PublishProtocol, Int>()

    /**Thunder 推流 API（延迟初始化）*/
    val thunderApiLazy = lazy(providers.thunderApi)

    val ultronManagerLazy = lazy(providers.ultronManager)

    /**
     * Set to -1 when there is no native RTMP publisher. stopPublish resets it only when it still
     * equals the id that was being stopped.
     */
    @Volatile
    var rtmpPublishId = -1

    @Volatile
    var srtPublishId = -1

    /**
     * Uses the Default dispatcher with a SupervisorJob, so a failing child coroutine does not
     * cancel its siblings.
     */
    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Reset to -1 with the other cached ids only on a fully confirmed stopAllAndRelease.
     */
    var cachedRtmpId = -1
    var cachedSrtId = -1
    var cachedCaptureId = -1

    /**
     * Snapshot of URL to PublishInfo. Every read-modify-write synchronizes on this object and
     * replaces the whole snapshot, so concurrent edits are not lost.
     */
    val publishInfoState =
        MutableStateFlow(PublishInfoSnapshot())
    val publishInfo = publishInfoState.asStateFlow()

    /**
     * Starts with all counts at zero and all lists empty. updatePushSnapshot replaces it.
     */
    val pushSnapshotState = MutableStateFlow(
        RtmpPushSnapshot(0, 0, 0, emptyList(), emptyList(), emptyList(), emptyList())
    )
    val pushSnapshot = pushSnapshotState.asStateFlow()

    /**
     * No replay, 64 extra slots and DROP_OLDEST, so tryEmit never fails or suspends. A slow
     * collector loses the oldest stop events instead.
     */
    val eventFlow =
        MutableSharedFlow<RtmpPublishEvent>(
            replay = 0, extraBufferCapacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
    val events = eventFlow.asSharedFlow()

    var lastUpdateTime = 0L
    /**
     * Cleared to 0 together with retryCount only on a fully confirmed release.
     */
    var liveStartTime: Long = 0L
    var retryCount = 0

    /** Live state most recently computed by updateRtmpLiveState. */
    private var lastRtmpLiveState: RTMPLiveState? = null

    val pendingItems = ArrayList<Any>(20)
    val readyItems = ArrayList<Int>(20)
    /** Frames counted per one-second window, logged twenty at a time by the video observer. */
    val fpsSamples = ArrayList<Any>(20)
    var frameCount = 0
    var fpsWindowStart = 0L

    /**
     * Size the video encoder last reported for stream 0. Both return to 0 only after
     * stopAllAndRelease confirms that everything stopped.
     */
    @Volatile
    var encoderWidth = 0

    @Volatile
    var encoderHeight = 0

    /**
     * Video metadata last sent to the publishers; the video observer forwards frames only while
     * it matches the encoder size (screen recording excepted).
     */
    @Volatile
    var videoMeta: VideoMeta.VideoInfo? = null

    /**
     * Cleared once no publisher of either protocol remains, in recoverFromEncodeSetupFailure and
     * stopAllAndRelease.
     */
    @Volatile
    var statsListener: StatisticsSource.Listener? = null

    /**
     * Compared by identity in runWithCurrentOwner. stopObservingThunderEncodeData sets it to null
     * first, so later callbacks holding an old token do nothing.
     */
    @Volatile
    var activeOwnerToken: Any? = null

    /**
     * Removed from AudioFrameHub and set to null during the AUDIO stage of observation cleanup.
     */
    var audioFrameObserver: AudioFrameObserver? = null

    /**RTMP 生命周期回调*/
    val lifecycleCallback = RtmpLifecycleCallback(this)

    /**
     * The listener that unregisterEventListener removes from the Ultron manager.
     */
    val ultronEventListener = RtmpPublishEventListener(this)

    /**
     * The lazy provider runs on first access and is cached after that. A null result stays null,
     * and callers use ?. or checkNotNull.
     */
    fun thunderApi(): IThunderApi? = thunderApiLazy.value
    fun ultronManager(): IUltronManager? = ultronManagerLazy.value

    fun unregisterEventListener() {
        KLog.i(TAG, "unregisterEventListener")
        ultronManager()?.removeUltronEventListener(ultronEventListener)
    }

    /**
     * True while either protocol still holds a native publish id, including one whose stop has
     * been issued but not yet cleared.
     */
    fun hasActivePublisher(): Boolean = rtmpPublishId != -1 || srtPublishId != -1

    fun publishIdOf(protocol: PublishProtocol): Int {
        return when (protocol) {
            PublishProtocol.RTMP -> rtmpPublishId
            PublishProtocol.SRT -> srtPublishId
        }
    }

    /** 未处于停止中且录屏租约未关闭时返回 publishId，否则返回 -1 */
    fun usablePublishIdOf(protocol: PublishProtocol): Int {
        val id = publishIdOf(protocol)
        if (id == -1) return -1
        // A stop is already in flight for this exact id, so the id counts as unusable before
        // stopPublish clears it.
        if (stoppedIds[protocol] == id) return -1
        val publisher = publishers[protocol]
        if (publisher != null && publisher.exitRequested) return -1
        return id
    }

    /** 检查发布器和编码观察是否允许启动或增加地址 */
    fun canStartPublish(protocol: PublishProtocol): Boolean {
        // A CLEANUP phase left by an earlier partial teardown is retried here, but only when no
        // publisher exists that could still need observation.
        if (
            encodedObservation.phase == EncodedObservationState.Phase.CLEANUP &&
            !hasActivePublisher()
        ) {
            KLog.w(TAG, "$protocol 开播前重试未完成的编码观察清理")
            stopObservingThunderEncodeData()
        }
        val id = publishIdOf(protocol)
        // Start is allowed only when no cleanup is pending and either the protocol has no
        // publisher, or its publisher is not being stopped and observation is ACTIVE. For example,
        // id 5 with stoppedIds[protocol] 5 gives false.
        val clearEncodedObservation =
            !encodedObservation.isCleanupPending() &&
                (
                    id == -1 ||
                        (
                            stoppedIds[protocol] != id &&
                                encodedObservation.phase == EncodedObservationState.Phase.ACTIVE
                        )
                )
        if (!clearEncodedObservation) {
            KLog.e(TAG, "$protocol 发布器/编码观察尚待清理，拒绝启动或增加地址")
        }
        return clearEncodedObservation
    }

    fun addPublishUrl(url: String, protocol: PublishProtocol, owner: PublishOwner) {
        // The monitor on publishInfoState makes the read, copy and write one atomic step against
        // other snapshot writers.
        synchronized(publishInfoState) {
            val current = publishInfoState.value
            val existing = current.publishInfoMap[url]
            if (existing == null) {
                // 构造结果未被使用
                PublishInfo(url, PublishProtocol.RTMP, -1, System.currentTimeMillis(), 0, null, -1, 0L, false, -1, PublishOwner.RTMP)
            }

            // Any existing entry for the URL is overwritten with a fresh one: id fields -1,
            // counters 0, the current time, and the given protocol and owner.
            val updated = PublishInfo(url, protocol, -1, System.currentTimeMillis(), 0, null, -1, 0L, false, -1, owner)
            val newMap = current.publishInfoMap.toMutableMap().apply { this[url] = updated }
            publishInfoState.value = current.copy(publishInfoMap = newMap)
        }
        KLog.i(TAG, "addPublishUrl protocol=$protocol, owner=$owner, url=$url, total urls=${publishInfoState.value.publishInfoMap.size}")
    }

    fun removePublishInfo(url: String) {
        synchronized(publishInfoState) {
            val current = publishInfoState.value
            val newMap = current.publishInfoMap.toMutableMap().apply { this.remove(url) }
            publishInfoState.value = current.copy(publishInfoMap = newMap)
        }
        KLog.i(TAG, "removePublishInfo url=$url, remaining urls=${publishInfoState.value.publishInfoMap.keys}")
        // Removing a URL can move the overall state to Init or Disconnect, so the state is
        // recomputed after every removal.
        updateRtmpLiveState()
    }

    fun updateRtmpLiveState() {
        val publishInfo = publishInfoState.value
        val publishInfoMap = publishInfo.publishInfoMap
        // Only entries owned by PublishOwner.RTMP decide Init. With none, the state is Init;
        // otherwise it is Connected when any publish reports connected, else Disconnect.
        val rtmpOwnedMap = publishInfoMap.filterValues { it.owner == PublishOwner.RTMP }
        val newState = when {
            rtmpOwnedMap.isEmpty() -> RTMPLiveState.Init
            publishInfo.connectedPublishes().isNotEmpty() -> RTMPLiveState.Connected
            else -> RTMPLiveState.Disconnect
        }
        KLog.i(TAG, "updateRtmpLiveState: newState=$newState, publishInfoMap=$publishInfoMap")
        if (newState == RTMPLiveState.Connected) {
            // Entering Connected stamps the current time in prefs. Disconnect reports elapsed whole
            // seconds since the stored time; for example, 90,500 ms elapsed gives "90".
            if (lastRtmpLiveState != RTMPLiveState.Connected) {
                CommonPrefs.store()?.putString("rtmp_live_start_time", System.currentTimeMillis().toString())
            }
        } else if (newState == RTMPLiveState.Disconnect) {
            // The time is stored as a string above, so it is read back as one.
            val startAt = CommonPrefs.store()?.getString("rtmp_live_start_time")?.toLongOrNull() ?: System.currentTimeMillis()
            if (startAt > 0L) {
                val duration = (System.currentTimeMillis() - startAt) / 1000L
                StatReporter.report("60140001", hashMapOf("live_type_id" to "RTMP", "func_eft_dr" to duration.toString()))
            }
        }
        lastRtmpLiveState = newState
        // Every computed state, including a repeated one, is forwarded to startModeRepo.
        liveStateCallback.invoke(newState)
    }

    /**
     * 开始推流：该协议已有发布器时只增加地址（已在推的地址跳过），否则新建发布器并接入编码观察。
     * 成功返回 0，失败返回 -1 或增加地址的错误码。
     */
    fun startPublish(protocol: PublishProtocol, url: String, owner: PublishOwner): Int {
        KLog.i(TAG, "start$protocol publishId=${publishIdOf(protocol)}, url=$url")
        if (!canStartPublish(protocol)) return -1
        return publishWithScreenLease(protocol, url) publish@{
            val manager = ultronManager()
            val runningId = publishIdOf(protocol)
            if (runningId != -1) {
                if (publishInfoState.value.publishInfoMap[url]?.protocol == protocol) {
                    KLog.i(TAG, "start$protocol url already publishing, skip addUrl, url=$url")
                    return@publish 0
                }
                addPublishUrl(url, protocol, owner)
                val result = when (protocol) {
                    PublishProtocol.RTMP -> manager?.addRtmpPublishUrl(runningId, true, url)
                    PublishProtocol.SRT -> manager?.addSrtPublishUrl(runningId, true, url)
                } ?: -1
                // A URL the publisher did not take is not left marked as publishing.
                if (result != 0) removePublishInfo(url)
                KLog.i(TAG, "start$protocol addUrl result=$result, url=$url")
                return@publish result
            }
            val meta = VideoMeta(VideoMeta.AudioInfo(128, 2, 44100), publishVideoInfo())
            val publishId = when (protocol) {
                PublishProtocol.RTMP -> manager?.startRtmpPublish(url, meta)
                PublishProtocol.SRT -> manager?.startSrtPublish(url, meta)
            } ?: -1
            if (publishId < 0) {
                KLog.e(TAG, "start$protocol failed to get publishId")
                return@publish -1
            }
            when (protocol) {
                PublishProtocol.RTMP -> rtmpPublishId = publishId
                PublishProtocol.SRT -> srtPublishId = publishId
            }
            videoMeta = meta.video
            pendingIds[protocol] = publishId
            addPublishUrl(url, protocol, owner)
            try {
                observeThunderEncodeData()
            } catch (e: Throwable) {
                recoverFromEncodeSetupFailure(protocol, publishId, url, e)
                return@publish -1
            }
            manager?.addUltronEventListener(ultronEventListener)
            KLog.i(TAG, "start$protocol success publishId=$publishId, meta=$meta")
            0
        }
    }

    /**
     * Screen recording publishes the canvas (16:9 or 9:16 by orientation) at 20 fps; the camera
     * publishes its resolution for the capture orientation at the current fps, falling back to the
     * encoder defaults and then to 720x1280.
     */
    private fun publishVideoInfo(): VideoMeta.VideoInfo {
        if (providers.startWayService.invoke()?.currentStartLiveType?.value == 1) {
            val canvas = if (providers.screenRecordService.invoke()?.isScreenRecordLandscape() == true) {
                CanvasSize.LANDSCAPE
            } else {
                CanvasSize.DEFAULT_PORTRAIT
            }
            return VideoMeta.VideoInfo(canvas.width, canvas.height, 4000, 20)
        }
        val api = thunderApi()
        val encoder = api?.getVideoEncoderParam(ThunderVideoEncoderConfiguration())
        val orientation = api?.videoCaptureOrientation ?: 0
        val resolution = api?.currentVideoResolution
        return VideoMeta.VideoInfo(
            resolution?.getActualWidth(orientation) ?: encoder?.width ?: 720,
            resolution?.getActualHeight(orientation) ?: encoder?.height ?: 1280,
            4000,
            (api?.currentFps ?: VideoFPS.DEFAULT).value,
        )
    }

    /** 录屏模式下先占用该协议的录屏发布租约再执行发布；被拒绝时返回 -1 */
    fun publishWithScreenLease(protocol: PublishProtocol, url: String, function: Function0<Int>): Int {
        // Screen mode requires the start-way service to exist and report a start type whose value
        // is 1. Every other case takes the plain path.
        val liveService = providers.startWayService.invoke()
        val publishType = liveService?.getCurrentStartLiveType()
        val publishScreen = (liveService != null) &&
            (publishType != null) &&
            (publishType.value == 1)
        val screenRun = providers.screenRecordService.invoke()?.currentScreenCaptureRun()
        val vizLease = publishers[protocol]
        // The plain path refuses while this protocol still has a lease or any capture run is
        // alive, so a camera publish cannot overlap a screen run.
        if (!publishScreen) {
            if (vizLease != null || screenRun != null) {
                KLog.e(TAG, "录屏run尚未退出，拒绝跨模式发布")
                return -1
            }
            return function.invoke()
        }
        // Screen mode needs a capture run that exists and is ready.
        if (screenRun == null || !screenRun.ready) {
            KLog.e(TAG, "录屏source尚未READY或已停止，拒绝发布")
            return -1
        }
        // Each protocol that has a publisher, or is the other protocol and still listed as active,
        // must hold a lease on this same run. For example, SRT with id 7 and a lease from a
        // different run rejects an RTMP start.
        for (otherProtocol in PublishProtocol.entries) {
            if (publishIdOf(otherProtocol) == -1 &&
                (otherProtocol == protocol ||
                    !activeProtocols.containsKey(otherProtocol))
            ) {
                continue
            }
            val visualizationLease = publishers[otherProtocol]
            if (visualizationLease != null && visualizationLease.captureRun.id == screenRun.id) {
                continue
            }
            KLog.e(TAG, "旧Camera发布/创建尚未归还，拒绝录屏跨模式复用")
            return -1
        }
        // The lease is found or registered under publishLock. first=true means this call created
        // the lease and owns its rollback.
        val visualizationClaim = synchronized(publishLock) {
            val localLease = publishers[protocol]
            if (localLease != null) {
                // A lease is reused only if it belongs to the same run, is open, the run is ready,
                // and its result future completed normally.
                if (
                    localLease.captureRun.id != screenRun.id ||
                    (localLease.exitRequested || !localLease.captureRun.ready)
                ) {
                    return -1
                }
                val aggregate = localLease.releaseFuture
                if (!aggregate.isDone || aggregate.isCompletedExceptionally) {
                    return -1
                }
                false to localLease
            } else {
                // A native publisher without a lease cannot be adopted into screen mode.
                if (publishIdOf(protocol) != -1) return -1
                // lateinit lets the release lambda refer to its own lease. The two-argument remove
                // drops the map entry only if it still points to this lease.
                lateinit var owner: ScreenOutputLease
                owner = ScreenOutputLease(screenRun, providers.leaseOptions) {
                    publishers.remove(protocol, owner)
                    publishUrlsByProtocol.remove(protocol)
                    owner.signal(null)
                    owner.release()
                    CompletableFuture.completedFuture(Unit)
                }
                publishers[protocol] = owner
                publishUrlsByProtocol[protocol] = url
                true to owner
            }
        }
        val visualizationLease = visualizationClaim.second
        // Only a newly created lease is admitted. On failure its registration is undone; ordinary
        // exceptions return -1, while cancellation and Errors are rethrown.
        if (visualizationClaim.first) {
            try {
                visualizationLease.register()
            } catch (abortFailure: Throwable) {
                publishers.remove(protocol, visualizationLease)
                publishUrlsByProtocol.remove(protocol, url)
                visualizationLease.signal(null)
                visualizationLease.release()
                KLog.e(TAG, "录屏发布原子准入拒绝", abortFailure)
                if (abortFailure is Exception &&
                    abortFailure !is CancellationException
                ) {
                    return -1
                }
                throw abortFailure
            }
        }
        // acquire returns a closable permit and throws IllegalStateException once capture stop has
        // sealed the lease. A lease created here is rolled back in that case.
        val protectedVfr = try {
            visualizationLease.acquire()
        } catch (sealed: IllegalStateException) {
            if (visualizationClaim.first) {
                visualizationLease.signal(null)
                publishers.remove(protocol, visualizationLease)
                publishUrlsByProtocol.remove(protocol, url)
                visualizationLease.release()
            }
            KLog.e(TAG, "录屏停止已封闭发布入口", sealed)
            return -1
        }
        return try {
            // The caller's publish runs while the permit is held, so the lease cannot finish
            // closing in the middle of it.
            val result = function.invoke()
            if (visualizationClaim.first) {
                // The result future completes with the identity the publish recorded, which may be
                // null.
                visualizationLease.signal(pendingIds[protocol])
            }
            // If the publish left no native id and no cleanup is pending, the lease is dropped
            // immediately instead of lingering.
            if (
                publishIdOf(protocol) == -1 &&
                !encodedObservation.isCleanupPending()
            ) {
                releasePublisher(protocol)
            }
            // A lease closed during the publish turns any returned id into -1.
            if (visualizationLease.exitRequested) -1 else result
        } catch (failure: Throwable) {
            // A failing publish still completes the lease: with the recorded identity if there is
            // one, otherwise exceptionally. The failure is then rethrown.
            if (visualizationClaim.first) {
                val identity = pendingIds[protocol]
                if (identity != null) {
                    visualizationLease.signal(identity)
                } else {
                    visualizationLease.releaseFuture.completeExceptionally(failure)
                }
            }
            throw failure
        } finally {
            if (visualizationClaim.first) {
                // The URL mapping is removed only if it still holds this URL. The permit is always
                // closed.
                publishUrlsByProtocol.remove(protocol, url)
            }
            protectedVfr.close()
        }
    }

    /** 获取云上行发布器的退出动作；没有可退出的发布器时返回 null */
    fun captureCloudPublisherExit(url: String, run: ScreenCaptureRun?, expectedPublishId: Int): Function0<Any?>? {
        // Returns an exit action only while an RTMP publisher exists. With a lease, the action is
        // the lease release, but only when the captured run matches the lease's run.
        val publishId = rtmpPublishId
        if (publishId != -1) {
            val lease = publishers[PublishProtocol.RTMP]
            if (lease != null) {
                if (run != null && run.id == lease.captureRun.id) {
                    return { lease.requestExit() }
                }
                KLog.e(TAG, "云上行发布器不属于捕获的screen run")
                return null
            }
            // A capture run without an RTMP lease is logged as an error and yields no
            // action.
            if (run != null) {
                KLog.e(TAG, "录屏云上行遗失原publisher owner")
                return null
            }
            // Without a lease, an exit action is built only when the current id differs from the
            // expected one or the URL is still cached. It starts with a fresh false flag.
            if (
                publishId != expectedPublishId ||
                publishInfoState.value.publishInfoMap.containsKey(url)
            ) {
                val ab = AtomicBoolean(false)
                return CloudPublisherExitAction(this, ab, publishId, url, expectedPublishId)
            }
        }
        return null
    }

    fun recoverFromEncodeSetupFailure(protocol: PublishProtocol, publishId: Int, url: String, e: Throwable) {
        try {
            // An identity mismatch throws here, is caught below, and is attached to e as
            // suppressed.
            if (publishIdOf(protocol) != publishId) {
                throw IllegalStateException("音频启动失败清理时发布器身份已变化")
            }
            // The id is marked as stopping before the native stop, so usablePublishIdOf and
            // runWithCurrentOwner already treat it as gone.
            stoppedIds[protocol] = publishId
            val stopped = stopPublish(protocol)
            val encodedObservationDisconnected: Boolean
            // Observation is torn down only when neither protocol has a publisher. Otherwise the
            // other protocol still uses it and it counts as disconnected.
            if (!hasActivePublisher()) {
                encodedObservationDisconnected = stopObservingThunderEncodeData()
                statsListener = null
            } else {
                encodedObservationDisconnected = true
            }
            // The lease is disposed only when both the native stop and the observation teardown
            // succeeded; otherwise it is kept for a later retry.
            if (stopped && encodedObservationDisconnected) {
                releasePublisher(protocol)
            }
        } catch (cleanupFailure: Throwable) {
            // Skips adding e to itself, since Throwable.addSuppressed rejects self-suppression.
            if (cleanupFailure !== e) {
                e.addSuppressed(cleanupFailure)
            }
        }
        // The stop event and state refresh happen whatever the cleanup outcome was.
        eventFlow.tryEmit(
            RtmpPublishEvent.PublishStopRequested(listOf(url), e.message)
        )
        KLog.e(TAG, "$protocol 编码接线失败，已尝试回收本次发布器", e)
        updateRtmpLiveState()
        // Ordinary exceptions end here. Cancellation and Errors still propagate to the caller.
        if (e !is Exception || e is CancellationException) {
            throw e
        }
    }

    /**
     * Synchronized on the manager instance, the same monitor as stopObservingThunderEncodeData, so
     * installing and tearing down never interleave.
     */
    @Synchronized
    fun observeThunderEncodeData() {
        val phase = encodedObservation.phase
        KLog.i(TAG, "observeThunderEncodeData active=${phase == EncodedObservationState.Phase.ACTIVE}")
        // A pending cleanup makes this throw, and an ACTIVE phase makes it a no-op. Only IDLE
        // proceeds to install.
        if (encodedObservation.isCleanupPending()) {
            throw IllegalStateException("上次编码观察尚未完成清理")
        }
        if (encodedObservation.phase == EncodedObservationState.Phase.ACTIVE) {
            return
        }
        val api = thunderApi()
            ?: throw IllegalStateException("发布音频初始化失败：Thunder 服务不可用")
        val installer = EncodedObservationStarter(this, api)
        // Both audio settings are applied and each result is checked before
        // the observers are installed.
        check(api.setAudioConfig(4, 0, 0) == 0) { "setAudioConfig failed" }
        check(api.setAudioSourceType(2) == 0) { "setAudioSourceType failed" }
        installer.invoke()
    }

    /**
     * Refuses while the protocol still has a native id, because disposing the lease then would
     * orphan a running publisher.
     */
    fun releasePublisher(protocol: PublishProtocol) {
        if (publishIdOf(protocol) != -1) {
            KLog.e(TAG, "录屏publisher仍未真实停止")
            return
        }
        // The pending identity and the lease are removed together, then the lease is disposed.
        pendingIds.remove(protocol)
        val publisherLease = publishers.remove(protocol)
        publisherLease?.release()
    }

    @Synchronized
    fun stopObservingThunderEncodeData(): Boolean {
        // The owner token is cleared before anything else, so owner-gated callbacks stop at once.
        activeOwnerToken = null
        encodedObservation.phase = EncodedObservationState.Phase.CLEANUP
        var failure: Throwable? = null
        // Each installed stage is undone on its own. A stage is removed from the set only on
        // success. The first failure is kept and later distinct failures are added to it as
        // suppressed.
        for (stage in EncodedObservationStage.entries) {
            if (!encodedObservation.stages.contains(stage)) {
                continue
            }
            try {
                when (stage) {
                    EncodedObservationStage.VIDEO -> {
                        checkNotNull(thunderApi()).registerVideoEncodedFrameObserver(null)
                    }
                    EncodedObservationStage.AUDIO -> {
                        checkNotNull(thunderApi()).registerAudioEncodedFrameObserver(null)
                        val observer = audioFrameObserver
                        if (observer != null) {
                            AudioFrameHub.removeObserver(observer)
                        }
                        audioFrameObserver = null
                    }
                    EncodedObservationStage.STATISTICS -> {
                        providers.setStatisticsListener.invoke(null)
                        TextureActionDispatcher(13).invoke(null)
                    }
                }
                encodedObservation.stages.remove(stage)
            } catch (stageFailure: Throwable) {
                val current = failure
                if (current == null) {
                    failure = stageFailure
                } else if (current !== stageFailure) {
                    current.addSuppressed(stageFailure)
                }
            }
        }
        // The phase is IDLE only when every stage came off. Otherwise it stays CLEANUP, so
        // canStartPublish and observeThunderEncodeData see the leftover.
        encodedObservation.phase =
            if (encodedObservation.stages.isEmpty()) EncodedObservationState.Phase.IDLE else EncodedObservationState.Phase.CLEANUP
        if (failure != null) {
            KLog.e(TAG, "stopObservingThunderEncodeData failed", failure)
        }
        return failure == null
    }

    /**
     * An absent publisher counts as already stopped.
     */
    fun stopPublish(protocol: PublishProtocol): Boolean {
        val id = publishIdOf(protocol)
        if (id == -1) return true
        // Marks this id as stopping before the native call, so concurrent readers already treat it
        // as unusable.
        stoppedIds[protocol] = id
        val code = when (protocol) {
            PublishProtocol.RTMP -> ultronManager()?.stopRtmpPublish(id)
            PublishProtocol.SRT -> ultronManager()?.stopSrtPublish(id)
        } ?: -1
        if (code != 0) {
            KLog.e(TAG, "stop${protocol}Publish failed, id=$id, code=$code")
            MetricsReportUtils.report(4, "lout/rtmp/publish/stop", 0L, code.toString(), hashMapOf("reason" to "native_stop_failed", "protocol" to protocol.toString()))
            return false
        }
        // The id is cleared only if it did not change during the native stop. If it changed, the
        // result is true only if the current id is now -1.
        return if (publishIdOf(protocol) == id) {
            if (protocol == PublishProtocol.RTMP) {
                rtmpPublishId = -1
            } else {
                srtPublishId = -1
            }
            stoppedIds.remove(protocol, id)
            // The stopped protocol's URLs lose their publisher status atomically under the
            // snapshot lock, and then the live state is recomputed.
            updatePublishInfo { snapshot ->
                snapshot.copy(publishInfoMap = snapshot.publishInfoMap.mapValues { (_, info) ->
                    if (info.protocol == protocol) info.copy(publishStatus = -1, srtPublishStatus = -1) else info
                })
            }
            updateRtmpLiveState()
            true
        } else {
            val current = publishIdOf(protocol)
            KLog.e(TAG, "stop${protocol}Publish: identity changed during stop, id=$id, current=$current")
            publishIdOf(protocol) == -1
        }
    }

    fun stopRtmpPublish(url: String) {
        KLog.i(TAG, "stopRtmpPublish url=$url, mPublishId = $rtmpPublishId")
        val protocol = PublishProtocol.RTMP
        // A leased URL is handled entirely by stopLeasedPublishUrl.
        if (stopLeasedPublishUrl(protocol = protocol, url = url)) return
        if (rtmpPublishId == -1) return
        val cachedMap = publishInfoState.value.publishInfoMap
        val cachedProtocol = cachedMap[url]?.protocol
        // Only a URL cached as RTMP is acted on.
        if (cachedProtocol != protocol) {
            KLog.w(TAG, "stopRtmpPublish: url=$url not found in RTMP cache, ignoring")
            return
        }
        val count = cachedMap.count { it.value.protocol == PublishProtocol.RTMP }
        KLog.i(TAG, "stopRtmpPublish: url=$url found in cache, current count=$count")
        // If this is the last RTMP URL, or a stop is already in flight for the current id, the
        // whole RTMP publisher stops. If SRT is idle too, a full release runs instead.
        if (count == 1 || stoppedIds[PublishProtocol.RTMP] == rtmpPublishId) {
            if (srtPublishId == -1) {
                KLog.i(TAG, "stopRtmpPublish: only 1 URL in cache, calling stopAllAndRelease")
                stopAllAndRelease(null)
                return
            }
            // The stop event is emitted before the native stop. The cache entry is removed
            // afterwards in every case.
            eventFlow.tryEmit(RtmpPublishEvent.PublishStopRequested(listOf(url), null))
            val stopped = stopPublish(protocol = PublishProtocol.RTMP)
            if (stopped) {
                releasePublisher(PublishProtocol.RTMP)
            }
            providers.onRtmpStopped.invoke()
            removePublishInfo(url)
            return
        }
        KLog.i(TAG, "stopRtmpPublish: multiple URLs in cache, calling removeRtmpPublishUrl")
        // With several RTMP URLs, only this one is removed natively. The cache entry and event
        // follow only on result 0.
        val result = ultronManager()?.removeRtmpPublishUrl(rtmpPublishId, url) ?: -1
        if (result == 0) {
            eventFlow.tryEmit(RtmpPublishEvent.PublishStopRequested(listOf(url), null))
            removePublishInfo(url)
        }
        KLog.i(TAG, "stopRtmpPublish removeUrl result = $result, url = $url")
    }

    fun stopSrtPublish(url: String) {
        KLog.i(TAG, "stopSrtPublish url=$url, mSrtPublishId=$srtPublishId")
        val protocol = PublishProtocol.SRT
        if (stopLeasedPublishUrl(protocol = protocol, url = url)) return
        // Mirrors the RTMP path, except that the RTMP stop hook is not called when only SRT stops.
        if (srtPublishId == -1) return
        val cachedMap = publishInfoState.value.publishInfoMap
        val cachedProtocol = cachedMap[url]?.protocol
        if (cachedProtocol != protocol) {
            KLog.w(TAG, "stopSrtPublish: url=$url not found in SRT cache, ignoring")
            return
        }
        val count = cachedMap.count { it.value.protocol == PublishProtocol.SRT }
        // If this is the last SRT URL, or its stop is already in flight, the SRT publisher stops;
        // a full release runs if RTMP is idle too.
        if (count == 1 || stoppedIds[PublishProtocol.SRT] == srtPublishId) {
            if (rtmpPublishId == -1) {
                stopAllAndRelease(null)
                return
            }
            eventFlow.tryEmit(RtmpPublishEvent.PublishStopRequested(listOf(url), null))
            val stopped = stopPublish(protocol = PublishProtocol.SRT)
            if (stopped) {
                releasePublisher(PublishProtocol.SRT)
            }
            removePublishInfo(url)
            return
        }
        // With several SRT URLs, only this one is removed natively. The cache entry and event
        // follow only on result 0.
        val result = ultronManager()?.removeSrtPublishUrl(srtPublishId, url) ?: -1
        if (result == 0) {
            eventFlow.tryEmit(RtmpPublishEvent.PublishStopRequested(listOf(url), null))
            removePublishInfo(url)
        }
        KLog.i(TAG, "stopSrtPublish removeUrl result=$result, url=$url")
    }

    fun stopAllAndRelease(message: String?) {
        // Copies the map so that releases removing leases during the loop do not affect which
        // protocols are skipped below.
        val initialVisualizationLeases = publishers.toMap()
        if (
            initialVisualizationLeases.isNotEmpty()
        ) {
            // Each lease releases asynchronously and only logs a failure. Protocols without a
            // lease are stopped directly. This branch returns without emitting an event or
            // resetting state.
            initialVisualizationLeases.values.forEach { lease ->
                lease.requestExit().whenComplete { _, awaitFailure ->
                    if (awaitFailure != null) {
                        KLog.e(
                            TAG,
                            "录屏发布释放等待失败",
                            awaitFailure,
                        )
                    }
                }
            }
            PublishProtocol.entries.filterNot(initialVisualizationLeases::containsKey).forEach { protocol ->
                stopPublish(protocol)
            }
            return
        }
        // The stop event lists every cached URL before any of them is torn down.
        eventFlow.tryEmit(
            RtmpPublishEvent.PublishStopRequested(publishInfoState.value.publishInfoMap.keys.toList(), message)
        )
        KLog.i(
            TAG,
            "stopAllAndRelease rtmpPublishId=$rtmpPublishId, " +
                "srtPublishId=$srtPublishId, urls=${publishInfoState.value.publishInfoMap.keys}",
        )
        // Every step below runs even if an earlier one throws. The first failure is kept and later
        // distinct ones are added as suppressed.
        var releaseFailure: Throwable? = null
        var allStopped = true
        runCatching(
            block = fun() {
                val stopped = stopPublish(protocol = PublishProtocol.RTMP)
                allStopped = allStopped && stopped
            },
        ).getOrElse(
            fun(e: Throwable) {
                val current = releaseFailure
                if (current == null) {
                    releaseFailure = e
                } else if (current !== e) {
                    current.addSuppressed(e)
                }
            },
        )
        runCatching(
            block = fun() {
                val stopped = stopPublish(protocol = PublishProtocol.SRT)
                allStopped = allStopped && stopped
            },
        ).getOrElse(
            fun(e: Throwable) {
                val current = releaseFailure
                if (current == null) {
                    releaseFailure = e
                } else if (current !== e) {
                    current.addSuppressed(e)
                }
            },
        )
        // The stop hook, listener removal and observation teardown run only when both native ids
        // are gone.
        val shouldStopStatistics: Boolean
        if (
            !hasActivePublisher()
        ) {
            runCatching(
                block = fun() {
                    providers.onRtmpStopped.invoke()
                },
            ).getOrElse(
                fun(e: Throwable) {
                    val current = releaseFailure
                    if (current == null) {
                        releaseFailure = e
                    } else if (current !== e) {
                        current.addSuppressed(e)
                    }
                },
            )
            runCatching(
                block = fun() {
                    unregisterEventListener()
                },
            ).getOrElse(
                fun(e: Throwable) {
                    val current = releaseFailure
                    if (current == null) {
                        releaseFailure = e
                    } else if (current !== e) {
                        current.addSuppressed(e)
                    }
                },
            )
            shouldStopStatistics = stopObservingThunderEncodeData()
        } else {
            shouldStopStatistics = true
        }
        // Any failure keeps the ids, cache and leases intact, so a later call can retry the
        // release.
        val releaseConfirmed =
            releaseFailure == null &&
                shouldStopStatistics &&
                allStopped
        if (!releaseConfirmed) {
            val failureMessage =
                "stopAllAndRelease partial failure, keep ownership for retry"
            KLog.e(TAG, failureMessage, releaseFailure)
            return
        }
        releasePublisher(protocol = PublishProtocol.RTMP)
        releasePublisher(protocol = PublishProtocol.SRT)
        encoderWidth = 0
        encoderHeight = 0
        videoMeta = null
        statsListener = null
        KLog.i(TAG, "resetState")
        // A final guard: ownership is not reset while a publisher or encode observation still
        // exists.
        if (
            hasActivePublisher() ||
            encodedObservation.phase == EncodedObservationState.Phase.ACTIVE ||
            encodedObservation.isCleanupPending()
        ) {
            KLog.e(TAG, "发布器或编码观察尚未真实清理，不能重置其所有权")
            return
        }
        rtmpPublishId = -1
        srtPublishId = -1
        stoppedIds.clear()
        publishInfoState.value = PublishInfoSnapshot()
        cachedRtmpId = -1
        cachedSrtId = -1
        cachedCaptureId = -1
        liveStartTime = 0
        retryCount = 0
        // The snapshot is written empty again under its monitor, so it wins over a writer that
        // raced the unlocked assignment above.
        synchronized(publishInfoState) {
            publishInfoState.value =
                PublishInfoSnapshot()
            Unit
        }
        // The empty map yields Init for startModeRepo.
        updateRtmpLiveState()
    }

    /** 停止由录屏租约管理的推流地址；返回 true 表示已在此处理 */
    fun stopLeasedPublishUrl(protocol: PublishProtocol, url: String): Boolean {
        // With no lease for the protocol, this returns false and the caller takes the non-leased
        // path.
        val publisher = publishers[protocol] ?: return false
        val publishInfoMap = publishInfoState.value.publishInfoMap
        val protocolUrls = publishInfoMap.filterValues { it.protocol == protocol }
        val belongsToPublisher =
            protocolUrls.containsKey(url) ||
                publishUrlsByProtocol[protocol] == url
        // A URL that is not this protocol's is treated as handled, and nothing is done.
        if (!belongsToPublisher) {
            return true
        }
        // If this is the last URL, a stop is in flight, or the lease is closed, the whole lease is
        // released asynchronously.
        if (protocolUrls.size <= 1 || stoppedIds[protocol] == publishIdOf(protocol) || publisher.exitRequested) {
            publisher.requestExit().whenComplete { _, failure ->
                if (failure != null) {
                    KLog.e(TAG, "$protocol 推流检查退出失败", failure)
                }
            }
            return true
        }
        // A sealed lease makes acquire throw. The URL then counts as handled, because the lease is
        // already shutting down.
        val token = try {
            publisher.acquire()
        } catch (_: IllegalStateException) {
            return true
        }
        try {
            val id = publishIdOf(protocol)
            // Native removal runs while the permit is held. The cache entry and event follow only
            // on code 0.
            val result = when (protocol) {
                PublishProtocol.RTMP -> ultronManager()?.removeRtmpPublishUrl(id, url)
                PublishProtocol.SRT -> ultronManager()?.removeSrtPublishUrl(id, url)
            } ?: -1
            if (result != 0) {
                KLog.e(TAG, "remove${protocol}PublishUrl failed, id=$id, code=$result, url=$url")
            } else {
                removePublishInfo(url)
                eventFlow.tryEmit(RtmpPublishEvent.PublishStopRequested(listOf(url), null))
            }
        } finally {
            token.close()
        }
        return true
    }

    /** 仅当 token 仍是当前所有者且发布器未变化时执行 function */
    fun runWithCurrentOwner(protocol: PublishProtocol, token: Any?, function: Function1<Int, Unit>) {
        // The token must be non-null and the current one, and the publish id must be usable.
        if (token == null || activeOwnerToken !== token) return
        val id = usablePublishIdOf(protocol).takeIf { it != -1 } ?: return
        val publish = publishers[protocol]
        val permit =
            if (publish == null) {
                null
            } else {
                try {
                    publish.acquire()
                } catch (_: IllegalStateException) {
                    return
                }
            }
        try {
            // The same checks run again after acquiring the permit, because the token, id or lease
            // may have changed while acquiring.
            if (
                activeOwnerToken !== token ||
                publishIdOf(protocol) != id ||
                publishers[protocol] !== publish ||
                (publish != null && publish.exitRequested)
            ) {
                return
            }
            function(id)
        } finally {
            permit?.close()
        }
    }

    /** 在发布信息锁内原子更新发布信息 */
    fun updatePublishInfo(function: Function1<PublishInfoSnapshot, PublishInfoSnapshot>) {
        // The transform runs while the monitor is held, so it reads and replaces the same snapshot
        // with no lost update.
        synchronized(publishInfoState) {
            val updated =
                function(publishInfoState.value)
            publishInfoState.value =
                updated
        }
    }

    /** 刷新推流地址快照 */
    fun updatePushSnapshot(list: List<RtmpItemData>) {
        // Add rows are dropped. For example, success, error and Add rows give counts 1 success, 1
        // error and 0 pushing.
        val nonAddItems = list.filterNot { it.type == RtmpItemType.Add }
        val mapped =
            nonAddItems.map {
                RtmpPushSnapshotItem(it.id, it.displayName, it.icon, it.remoteIcon, it.pushState, it.isRemote)
            }
        val snapshot = RtmpPushSnapshot(
            mapped.count { it.pushState == RtmpPushState.PushSuccess },
            mapped.count { it.pushState == RtmpPushState.PushError },
            mapped.count { it.pushState == RtmpPushState.PushIng },
            mapped,
            mapped.filter { it.pushState == RtmpPushState.PushSuccess },
            mapped.filter { it.pushState == RtmpPushState.PushError },
            mapped.filter { it.pushState == RtmpPushState.PushIng },
        )
        KLog.i(TAG, "updatePushSnapshot: snapshot=$snapshot")
        // MutableStateFlow.tryEmit always succeeds, and collectors are not notified when the new
        // snapshot equals the current one.
        pushSnapshotState.tryEmit(snapshot)
    }

    data class SrtPublishConfiguration(val params: Any?, val videoMeta: Any?)

    fun matchesPublishInfo(publishId: Int, url: String, protocol: PublishProtocol): Boolean {
        val info = publishInfoState.value.publishInfoMap[url]
        if (info != null) {
            val infoProtocol = info.protocol
            if (infoProtocol == protocol && publishId == publishIdOf(infoProtocol)) {
                return true
            }
        }
        return false
    }

    fun updatePublishInfoIfMatches(
        publishId: Int,
        url: String,
        protocol: PublishProtocol,
        function: Function1<PublishInfo, PublishInfo>,
    ): Boolean {
        // Checks and replaces the entry in one locked step, so a stop that clears the id
        // cannot slip between the check and the write.
        return synchronized(publishInfoState) {
            val current = publishInfoState.value
            val info = current.publishInfoMap[url]
            if (info != null && info.protocol == protocol && publishId == publishIdOf(protocol)) {
                val newMap = current.publishInfoMap.toMutableMap()
                newMap[url] = function.invoke(info)
                publishInfoState.value = current.copy(publishInfoMap = newMap)
                true
            } else {
                false
            }
        }
    }

    fun updatePublishInfoIfExists(url: String, function: Function1<PublishInfo, PublishInfo>) {
        // Missing URLs are logged and skipped, so stale callbacks cannot re-create removed
        // entries.
        synchronized(publishInfoState) {
            val current = publishInfoState.value
            val info = current.publishInfoMap[url]
            if (info != null) {
                val updated = function.invoke(info)
                val newMap = current.publishInfoMap.toMutableMap()
                newMap[url] = updated
                publishInfoState.value = current.copy(publishInfoMap = newMap)
            } else {
                KLog.w(TAG, "updatePublishInfoIfExists: url=$url not found in cache, skipping update")
            }
        }
    }

    companion object {
        private const val TAG = "RtmpLiveManager"

        @JvmStatic
        fun isEncodeLogEnabled(): Boolean {
            // Defaults to false when the prefs store is null or the key is absent.
            return CommonPrefs.store()?.getBoolean("open_video_audio_encode_log", false) ?: false
        }
    }
}
