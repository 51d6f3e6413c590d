/*
 * Runs screen capture as a foreground service for exactly one recording session, which is passed
 * in the start intent. onStartCommand checks the session id with ScreenSessions.manager and
 * registers a stop action on that session. It then goes foreground, takes a partial wake lock,
 * obtains a MediaProjection and starts Thunder on the shared captureExecutor. startCapture runs
 * once with the current config and again on every config emission, and each restart is chained
 * onto previousStart so restarts never overlap. stopCapture always runs on the main thread: it
 * marks the session stopped, starts its cleanup tasks and hands every pending future to
 * StopCompletion once the last start has settled.
 */
package com.yy.yycampro.home.main.screenrecord

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.ScreenRecordCaptureSize
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ApplyFunctionBridge
import unnamed.BiConsumerBridge
import unnamed.BiFunctionBridge
import unnamed.CaptureStartTask
import unnamed.CaptureThreadFactory
import unnamed.ComposeFunctionBridge
import unnamed.FutureHelper
import unnamed.MainThreadRunnable
import unnamed.ProjectionCallback
import unnamed.ScreenRecordConfig
import unnamed.ScreenCaptureSessionManager
import unnamed.ServiceCenter
import unnamed.SessionStopAction
import unnamed.SourceCloseCallback
import unnamed.StartResultHandler
import unnamed.ThunderStartSupplier
import unnamed.UnitMapper

class ScreenCaptureService : Service() {

    /**
     * Used both to move stopCapture onto the main thread and as the handler for MediaProjection
     * callbacks.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Zero means no session is bound; onStartCommand sets it once, and while it is non-zero every
     * later start returns early.
     */
    var sessionId = 0L
    var destroyed = false
    /**
     * stopping and stopRequested are set together in stopCapture, and any later stopCapture call
     * only releases the video source again.
     */
    var stopping = false
    var stopRequested = false
    /**
     * When true, onDestroy releases the session through the manager instead of running
     * stopCapture.
     */
    var ownsSession = false
    var mediaProjection: MediaProjection? = null
    internal var projectionCallback: ProjectionCallback? = null
    var videoSource: ThunderScreenRecordCompositeVideoSource? = null
    var secondaryVideoSource: ThunderScreenRecordCompositeVideoSource? = null
    val TAG = "ScreenCaptureService"
    var thunderApi: IThunderApi? = null
    var wakeLock: PowerManager.WakeLock? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the others, and Main.immediate runs
     * config collection on the main thread; onDestroy cancels the scope.
     */
    val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    var captureJob: Job? = null
    /**
     * startCapture skips a capture restart whenever the newly computed size and the frame rate
     * equal these.
     */
    var lastCaptureSize: Pair<Int, Int>? = null
    var lastCaptureFps = 0
    /**
     * Each capture restart takes a fresh token and stopCapture increments the counter, so a token
     * taken earlier no longer matches the current value.
     */
    var generation = 0L
    /**
     * Tail of the start chain; it starts out completed so that the first start does not wait.
     */
    var previousStart: CompletableFuture<*> =
        CompletableFuture.completedFuture(Unit)

    /**
     * Does nothing while a lock is already held; the lock is partial, keeping the CPU on while the
     * screen may turn off, and is acquired with no timeout.
     */
    fun acquireWakeLock() {
        if (wakeLock?.isHeld == true) return
        wakeLock =
            (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "$packageName:ScreenRecordWakeLock"
            ).apply { acquire() }
    }

    /**
     * Binding is not supported, so the service is driven only through onStartCommand.
     */
    override fun onBind(intent: Intent): IBinder? = null

    /**
     * The channel must exist before startForegroundNotification posts to the same channel id; low
     * importance keeps the ongoing notification quiet.
     */
    override fun onCreate() {
        super.onCreate()
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).run {
            val chan = NotificationChannel(
                "ScreenCaptureChannel",
                "录屏推流",
                NotificationManager.IMPORTANCE_LOW
            ).apply { setShowBadge(false) }
            createNotificationChannel(chan)
        }
        // The float window's manager watches the app leave the foreground from the capture's start on.
        FloatWindowManager.getInstance(applicationContext)
    }

    override fun onDestroy() {
        // Set first so that any later startCapture or onStartCommand exits at its guard.
        destroyed = true
        captureJob?.cancel()
        serviceScope.cancel()
        if (ownsSession) {
            ScreenCaptureSessionManager.holder.finishSession(sessionId)
        } else {
            stopCapture(sessionId, "service-destroyed")
        }
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val acceptedSessionId = intent?.getLongExtra(
            "SCREEN_SESSION_ID",
            0L
        ) ?: 0L
        val sessions = ScreenCaptureSessionManager.holder
        // A missing extra yields 0 and is rejected, and so is an id the manager no longer reports
        // as active.
        val canStart = acceptedSessionId != 0L && sessions.isOwner(acceptedSessionId)
            && !stopping && !destroyed
        if (!canStart) {
            KLog.e(TAG, "拒绝无有效owner/停止中的录屏启动 id=$acceptedSessionId")
            stopSelfResult(startId)
            return START_NOT_STICKY
        }
        // A repeat start for the same id does nothing; a different id is logged and ignored,
        // because one instance serves only one session.
        if (sessionId != 0L) {
            if (acceptedSessionId != sessionId) {
                KLog.e(TAG, "旧Service尚持有另一录屏会话")
            }
            return START_NOT_STICKY
        }
        sessionId = acceptedSessionId
        thunderApi = ServiceCenter.instance.get(IThunderApi::class.java) as IThunderApi?
        val stopAction = SessionStopAction(this, acceptedSessionId, 1)
        // 登记会话的停止回调；若会话已在停止中则立即执行
        val alreadyStopping = synchronized(sessions.lock) {
            sessions.session?.takeIf { it.ticket.id == acceptedSessionId }?.let { session ->
                session.stop = stopAction
                session.stopRequested
            }
        }
        // alreadyStopping is null when the current session is some other id, so only an explicit
        // true runs the stop action here.
        if (alreadyStopping == true) {
            stopAction.invoke()
        }
        // Checked after the stop action is registered, which catches a stop that happened before
        // registration.
        if (sessions.isStopRequested(acceptedSessionId)) {
            stopCapture(acceptedSessionId, "stopped-before-service-start")
            return START_NOT_STICKY
        }
        // Any failure here, such as a denied foreground start, a bad result code, a null
        // projection or a missing API or record service, ends in the catch block, which stops this
        // session.
        try {
            // The platform requires a foreground service of the media projection type to be
            // running before getMediaProjection is called, so this must come first.
            check(startForegroundNotification()) { "录屏前台服务启动失败" }
            acquireWakeLock()
            val code = intent?.getIntExtra("RESULT_CODE", 0) ?: 0
            val data = intent?.getParcelableExtra<Intent>("RESULT_DATA")
            check(code == Activity.RESULT_OK && data != null) { "无效MediaProjection授权结果" }
            val pm = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val freshProjection = pm.getMediaProjection(code, data)
                ?: error("系统未返回有效MediaProjection，必须清理本次会话")
            mediaProjection = freshProjection
            projectionCallback = ProjectionCallback(this, acceptedSessionId).also { callback ->
                freshProjection.registerCallback(callback, mainHandler)
            }
            KLog.i(TAG, "MediaProjection 获取成功 id=$acceptedSessionId")
            val nonNullThunderApi = checkNotNull(thunderApi)
            // The Thunder start becomes the head of the start chain, so the first startCapture
            // waits for it to finish.
            previousStart = CompletableFuture.supplyAsync(
                ThunderStartSupplier(nonNullThunderApi, acceptedSessionId),
                captureExecutor
            )
            val service =
                checkNotNull(ServiceCenter.instance.get(IScreenRecordService::class.java)) as IScreenRecordService
            // Applies the current config at once; a later config with the same size and frame rate
            // restarts nothing.
            startCapture(
                acceptedSessionId,
                service.screenRecordConfig.value
            )
            // Recording from here on: the float window shows when the app leaves the foreground.
            service.setScreenRecordState(IScreenRecordService.STATE_RECORD_ING)

            // 使用协程监听状态
            captureJob = serviceScope.launch {
                service.screenRecordConfig.collectLatest { config ->
                    startCapture(acceptedSessionId, config)
                }
            }
        } catch (e: Throwable) {
            KLog.e(TAG, "录屏初始化失败 id=$acceptedSessionId，等待真实退出", e)
            stopCapture(acceptedSessionId, "initialization-failed")
        }
        return START_NOT_STICKY
    }

    /**
     * The media projection type is always requested, and the microphone type only when
     * RECORD_AUDIO is granted; a SecurityException returns false, which makes the check in
     * onStartCommand throw.
     */
    fun startForegroundNotification(): Boolean {
        return try {
            val permissionList =
                0 or ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION or
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) ==
                        PackageManager.PERMISSION_GRANTED)
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                    else 0
            startForeground(
                1001,
                Notification.Builder(this, "ScreenCaptureChannel")
                    .setContentTitle("录屏推流中")
                    .setContentText("正在录制选定应用的内容")
                    .setSmallIcon(android.R.drawable.ic_media_play)
                    .setOngoing(true)
                    .build(),
                permissionList
            )
            true
        } catch (e: SecurityException) {
            KLog.e(TAG, "录屏前台服务失败", e)
            false
        }
    }

    class ReservedA
    class ReservedB

    fun startCapture(
        owner: Long,
        config: ScreenRecordConfig,
    ) {
        // Ignores calls for a stale session, during or after a stop, or before a projection
        // exists.
        if (!isCurrentSession(owner) || stopping || destroyed || mediaProjection == null) return
        val metrics = resources.displayMetrics
        val fixedSize = if (metrics.widthPixels > metrics.heightPixels) {
            ScreenRecordCaptureSize.LANDSCAPE_720P
        } else {
            ScreenRecordCaptureSize.PORTRAIT_720P
        }
        // An explicit config size wins; for example, 0x0 on a landscape screen falls back to
        // LANDSCAPE_720P's dimensions.
        val captureSize = if (config.captureWidth > 0 && config.captureHeight > 0) {
            config.captureWidth to config.captureHeight
        } else {
            fixedSize.width to fixedSize.height
        }
        if (lastCaptureSize == captureSize && lastCaptureFps == config.fps) return
        lastCaptureSize = captureSize
        lastCaptureFps = config.fps
        val token = ++generation
        val projection = checkNotNull(mediaProjection)
        val api = checkNotNull(thunderApi)
        // The new future replaces previousStart before the task is attached, so the next restart
        // or stop waits on this start rather than on an older one.
        val start = CompletableFuture<Unit>()
        val previous = previousStart
        previousStart = start
        // 等上一次启动结束后再切换采集资源
        val startTask = CaptureStartTask(this, owner, start, token, projection, captureSize, metrics, config, api)
        // The task runs only after the previous start completes, whether it succeeded or failed.
        previous.whenComplete(BiConsumerBridge(7, startTask))
    }

    fun stopCapture(owner: Long, reason: String) {
        // All of the stop state is changed on the main thread only; calls from other threads are
        // reposted here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { stopCapture(owner, reason) }
            return
        }
        if (!isCurrentSession(owner)) return
        if (stopRequested) {
            videoSource?.disposeSource()
            return
        }
        stopping = true
        stopRequested = true
        // Increments the token counter so that any start token issued before this stop no longer
        // matches.
        generation += 1
        captureJob?.cancel()
        videoSource?.disposeSource()
        KLog.i(TAG, "录屏退出请求 id=$owner reason=$reason")
        ServiceCenter.instance.get(IScreenRecordService::class.java)?.let { service ->
            (service as IScreenRecordService).let { castService ->
                castService.screenRecordState.value = 11
            }
        }
        val sessions = ScreenCaptureSessionManager.holder
        // 标记会话停止，并取出需要执行的清理任务
        val tasks = synchronized(sessions.lock) {
            sessions.session?.takeIf { it.ticket.id == owner }?.let { session ->
                session.stopRequested = true
                session.ready = false
                session.outputs.toList()
            }
        }
        // tasks is null when this session is no longer current, and then there is nothing to wait
        // for.
        val cleanupFinished: CompletableFuture<*> = if (tasks == null) {
            CompletableFuture.completedFuture(Unit)
        } else {
            val taskFutures = ArrayList<CompletableFuture<*>>(tasks.size)
            for (task in tasks) {
                // 复用未失败的清理结果，否则重新执行该任务
                val (taskFuture, started) = synchronized(sessions.lock) {
                    val existing = task.completion?.takeIf { !it.isCompletedExceptionally }
                    if (existing != null) {
                        existing to false
                    } else {
                        CompletableFuture<Unit>().also { task.completion = it } to true
                    }
                }
                // Only the caller that created a fresh future runs the action, and
                // CleanupTaskCallback settles that future from the action's result.
                if (started) {
                    // A throwing action is turned into a failed future, so the allOf below still
                    // completes.
                    val actionFuture: CompletableFuture<*> = try {
                        task.stopAction.invoke().let { CompletableFuture.completedFuture(it) }
                    } catch (e: Throwable) {
                        FutureHelper.failedFuture<Unit>(e)
                    }
                    actionFuture.whenComplete(
                        BiConsumerBridge(16, CleanupTaskCallback(sessions, taskFuture, task, owner))
                    )
                }
                taskFutures.add(taskFuture)
            }
            // Completes once every cleanup future has settled, and is then mapped through
            // UnitMapper.
            CompletableFuture.allOf(*taskFutures.toTypedArray())
                .thenApply(ApplyFunctionBridge(UnitMapper(17), 14))
        }
        val previous = previousStart
        val app = FloatWindowManager.getInstance(applicationContext)
        val apiStopped = CompletableFuture<Any?>()
        Handler(Looper.getMainLooper()).post(MainThreadRunnable(1, app, apiStopped))
        // The process-track stop runs on captureExecutor only after the main-thread step has
        // completed apiStopped.
        val processTracksStopped = apiStopped.thenComposeAsync(
            ComposeFunctionBridge(
                8,
                ProcessTrackStopper(owner)
            ),
            captureExecutor
        )
        val sourceCleared = CompletableFuture<Any?>()
        Handler(Looper.getMainLooper()).post(MainThreadRunnable(0, app, sourceCleared))
        // handle lets a failed last start still reach StopCompletion, which receives the cleanup,
        // track-stop and source-clear futures.
        previous.handle(BiFunctionBridge(21, StartResultHandler(this, owner, 1))).whenComplete(
            BiConsumerBridge(
                14,
                StopCompletion(
                    this,
                    owner,
                    cleanupFinished,
                    processTracksStopped,
                    sourceCleared,
                    2
                )
            )
        )
    }

    /**
     * Returns an already completed future when there is no source; otherwise SourceCloseCallback
     * completes result after release finishes.
     */
    fun closeVideoSource(owner: Long): CompletableFuture<Unit> {
        val source = videoSource ?: return CompletableFuture.completedFuture(Unit)
        val result = CompletableFuture<Unit>()
        // The engine lets go of the source first (only while it still holds this one); the close
        // goes on whether or not that succeeded.
        val detached: CompletableFuture<*> =
            thunderApi?.setCustomVideoSourceAsync(null, source) ?: CompletableFuture.completedFuture(Unit)
        detached.whenComplete { _, _ ->
            source.disposeSource().whenComplete(BiConsumerBridge(10, SourceCloseCallback(this, result, source, owner)))
        }
        return result
    }

    /**
     * Both must hold: for example, a bound id of 5 that the manager has since deactivated returns
     * false.
     */
    fun isCurrentSession(owner: Long): Boolean {
        return owner == sessionId && ScreenCaptureSessionManager.holder.isOwner(owner)
    }

    companion object {
        /**
         * A single thread shared by all service instances, so Thunder starts and process-track
         * stops run one after another.
         */
        @JvmField
        val captureExecutor: ExecutorService = Executors.newSingleThreadExecutor(CaptureThreadFactory(5))
    }
}
