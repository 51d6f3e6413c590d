/*
 * Coordinates one shared camera backend and one source manager for a video session, serialising
 * configuration changes, a single active input run, processing-chain attachments and camera event
 * handlers through one lock. Callers borrow the camera through reference counts (cameraRefCount, a
 * run's holdCount, observerCount). When a count drops to zero it completes a waiting future, which
 * lets stopInput, ProcessingChain.releaseAsync and releaseAsync wait for in-flight work. While
 * configFuture is set it blocks new inputs and other configuration. A camera run becomes
 * activeInput before its backend initialisation finishes and reports first-frame readiness
 * separately. Release marks the session released, cancels the scope, waits for borrowers, pending
 * configuration and open sessions, then releases camera and manager.
 */
package com.yy.yycampro.video.sdk

import android.content.Context
import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.AsyncInvoker
import unnamed.CameraApi
import unnamed.CameraCapabilities
import unnamed.CameraFactory
import unnamed.CameraFrameHost
import unnamed.CameraResult
import unnamed.CameraSuccessNames
import unnamed.CaptureSettings
import unnamed.CommonHelpers
import unnamed.DefaultCameraFactory
import unnamed.DefaultSourceManagerFactory
import unnamed.DisplaySetManager
import unnamed.FrameProcessor
import unnamed.CameraFrameProcessor
import unnamed.FrameSizeSpec
import unnamed.InputCapability
import unnamed.InputHandle
import unnamed.OutputTarget
import unnamed.OwnerHandle
import unnamed.PendingConfigRequest
import unnamed.PendingSwitch
import unnamed.SessionBridge
import unnamed.SessionEventHandler
import unnamed.SourceManagerFactory
import unnamed.CameraOperationEvent
import unnamed.UsbVideoDevice
import unnamed.AsyncReleasable
import unnamed.VideoSessionCamera
import unnamed.VideoSessionConfig
import unnamed.VideoSource
import unnamed.CameraEventCallback
import unnamed.CameraErrorEvent
import unnamed.CaptureParameters
import unnamed.YuvFrameObserver
import unnamed.YuvOutputModeHolder

/**
 * Mutable state below is read and written under lock, and the nested InputRun, EventForwarder and
 * ProcessingChain synchronise on the same monitor, so the counters, activeInput, configFuture, the
 * handler maps and released change together.
 */
internal class DefaultVideoCapabilitySession(
    context: Context,
) : AsyncReleasable {
    val sourceManagerFactory: SourceManagerFactory = DefaultSourceManagerFactory()
    val lock = Any()
    val cameraFactory: CameraFactory = DefaultCameraFactory(this)
    /**
     * Falls back to the given context when applicationContext is null, so both factories always
     * receive a non-null context.
     */
    val appContext: Context = context.applicationContext ?: context
    /**
     * Run ids increase from 1; stopInput compares runId against the active run to turn calls for
     * an older run into no-ops.
     */
    val runIds = AtomicLong()
    /**
     * The SupervisorJob keeps one failing child (a frame watcher or the USB collector) from
     * cancelling the others; releaseAsync cancels the whole scope.
     */
    val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.Default
    )
    /**
     * Keyed by identity, so two distinct callback objects that compare equal still get separate
     * forwarders. This map holds the forwarder currently allowed to dispatch for each callback.
     */
    val activeHandlers =
        IdentityHashMap<CameraEventCallback, EventForwarder>()
    /**
     * Forwarders taken out of activeHandlers that may still have to be unregistered from the
     * camera, grouped per callback without duplicates.
     */
    val detachedHandlers =
        IdentityHashMap<CameraEventCallback, MutableList<EventForwarder>>()
    /**
     * Mirrors the USB monitor's device list and is exposed read-only as usbDevices; it stays empty
     * until getOrCreateSourceManager first runs.
     */
    val devicesState = MutableStateFlow<List<UsbVideoDevice>>(emptyList())
    /**
     * Replaced only after a configuration or camera initialisation succeeds while the session is
     * not released.
     */
    var config = VideoSessionConfig()
    val sessionEventHandler = SessionEventHandler()
    val releaseStarted = AtomicBoolean()
    /**
     * Built once, on the first cameraCapabilities() call, even when several threads call it at the
     * same time.
     */
    val cameraCapabilitiesLazy: Lazy<CameraCapabilities> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { CameraCapabilities(this) }
    val usbInput: InputCapability = SourceInputCapability(this, SourceKind.USB)
    val fileInput: InputCapability = SourceInputCapability(this, SourceKind.FILE)
    val imageInput: InputCapability = SourceInputCapability(this, SourceKind.IMAGE)
    val sessionBridge = SessionBridge(this)
    val sizeState =
        MutableStateFlow(FrameSizeSpec(720, 1280, 30, 24, false))
    /**
     * Copy-on-write, so closeSession can remove entries from completion callbacks while
     * releaseAsync takes its snapshot.
     */
    val openSessions = CopyOnWriteArrayList<AsyncInvoker>()
    val sessionHandle = OwnerHandle(this)
    val usbDevices: StateFlow<List<UsbVideoDevice>> = devicesState.asStateFlow()

    /**
     * The chain holding exclusive processing access; validateChain compares against it by
     * identity.
     */
    var chainOwner: ProcessingChain? = null
    /**
     * Counts attachYuvObserver calls in progress; observersIdle, created by a closing
     * ProcessingChain, is completed when the count returns to zero.
     */
    var observerCount = 0
    var observersIdle: CompletableFuture<Unit>? = null
    var outputTarget: OutputTarget? = null
    /**
     * Set once by releaseAsync and never reset; every entry point checks it under lock.
     */
    var released = false
    /**
     * At most one input run exists; only stopInput clears it, after the run has drained and its
     * start has settled.
     */
    var activeInput: InputRun? = null
    var releaseFuture: CompletableFuture<Unit>? = null
    /**
     * Number of outstanding camera borrows; idleFuture exists only after releaseAsync and is
     * completed when the count reaches zero.
     */
    var cameraRefCount = 0
    var idleFuture: CompletableFuture<Unit>? = null
    var camera: CameraApi? = null
    var pendingSwitch: PendingSwitch? = null
    var sourceManager: DisplaySetManager? = null
    /**
     * Identity of the flow currently mirrored, so a collector whose flow has been replaced stops
     * writing devicesState.
     */
    var observedDevices: StateFlow<List<UsbVideoDevice>>? = null
    var usbObserverJob: Job? = null
    var lastTimestamp = 0L
    var pendingId: Long? = null
    var pendingRequest: PendingConfigRequest? = null
    /**
     * Non-null while a configuration or a camera start-up initialisation is in flight;
     * isConfiguring reads it and callers hold lock when they call it.
     */
    var configFuture: CompletableFuture<Unit>? = null

    fun cameraCapabilities(): CameraCapabilities = cameraCapabilitiesLazy.value

    fun ownerHandle(): OwnerHandle = sessionHandle

    /**
     * Only a future that has already completed exceptionally becomes a failure; join then
     * rethrows, and the CompletionException wrapper is peeled off before the reason is mapped.
     */
    fun toCameraResult(future: CompletableFuture<*>): CameraResult<Unit> {
        if (!future.isCompletedExceptionally) {
            return CameraResult.Success(Unit)
        }
        var cause = try {
            future.join()
            null
        } catch (e: Throwable) {
            e
        }
        if (cause is CompletionException) {
            cause = cause.cause ?: cause
        }
        // For example, a cause of VideoSessionException(BUSY) gives CameraFailure(BUSY). RELEASED
        // and CANCELLED both become NOT_INITIALIZED, and any other exception type becomes
        // BACKEND_ERROR.
        val reason = when ((cause as? VideoSessionException)?.reason) {
            VideoFailureReason.BUSY -> CameraFailureReason.BUSY
            VideoFailureReason.RELEASED, VideoFailureReason.CANCELLED ->
                CameraFailureReason.NOT_INITIALIZED
            VideoFailureReason.UNSUPPORTED -> CameraFailureReason.UNSUPPORTED
            else -> CameraFailureReason.BACKEND_ERROR
        }
        return errorResult(reason, "配置请求失败：${cause?.message}")
    }

    /**
     * Applies only to a live, uncancelled camera run; otherwise the call is silently ignored.
     */
    fun updateMirrored(mirrored: Boolean) {
        synchronized(lock) {
            val run = activeInput
            if (!released && run != null && run.sourceKind == SourceKind.CAMERA && !run.cancelled) {
                run.mirrored = mirrored
            }
        }
    }

    /**
     * Borrows both the camera and the active camera run for the length of action. The counts are
     * taken under lock and returned by releaseInputRef in finally, so a concurrent stopInput waits
     * until action returns. Rejected while configuring or when there is no live camera run.
     */
    fun withCameraRun(action: (CameraApi) -> CameraResult<Unit>): CameraResult<Unit> {
        val cameraApi: CameraApi
        val run: InputRun
        synchronized(lock) {
            if (released) {
                return CameraResult.Failure(CameraFailureReason.NOT_INITIALIZED)
            }
            val current = activeInput
            if (isConfiguring() || current == null || current.sourceKind != SourceKind.CAMERA || current.cancelled) {
                return errorResult(
                    CameraFailureReason.BUSY,
                    "切摄仅允许在活动 Camera run 内执行，请先显式启动 Camera"
                )
            }
            // getOrCreateCamera takes the same lock again; Java monitors are reentrant, so this
            // nests without blocking.
            cameraApi = getOrCreateCamera()
            cameraRefCount++
            current.holdCount++
            run = current
        }
        try {
            return action(cameraApi)
        } finally {
            releaseInputRef(run)
        }
    }

    fun <T> failedFuture(
        reason: VideoFailureReason,
        message: String
    ): CompletableFuture<T> {
        val future = CompletableFuture<T>()
        future.completeExceptionally(VideoSessionException(reason, message))
        return future
    }

    fun errorResult(reason: CameraFailureReason, message: String): CameraResult.Failure {
        return CameraResult.Failure(reason, message = message)
    }

    /**
     * Claims the single configuration slot by storing its own future in configFuture, runs
     * configure against the camera outside the lock, then frees the slot. commit runs only on
     * success and only if the session is still not released. Checks run in order: released,
     * readinessError, active input (reported with busyReason), then configuration already in
     * flight.
     */
    fun configureAsync(
        busyReason: VideoFailureReason = VideoFailureReason.BUSY,
        commit: () -> Unit = {},
        readinessError: () -> VideoSessionException? = { null },
        configure: (CameraApi) -> CompletableFuture<*>,
    ): CompletableFuture<Unit> {
        val future = CompletableFuture<Unit>()

        synchronized(lock) {
            if (released) {
                return failedFuture(VideoFailureReason.RELEASED, "VideoFramework 已释放")
            }

            readinessError()?.let {
                val failed = CompletableFuture<Unit>()
                failed.completeExceptionally(it)
                return failed
            }

            if (activeInput != null) {
                return failedFuture(busyReason, "输入运行中不能更改配置")
            }

            if (isConfiguring()) {
                return failedFuture(VideoFailureReason.BUSY, "Camera 配置尚未完成")
            }

            configFuture = future
        }

        // A synchronous throw from configure becomes a failed future, so the slot is still cleared
        // through onConfigured.
        val result: CompletableFuture<*> = try {
            configure(getOrCreateCamera())
        } catch (e: Throwable) {
            CommonHelpers.failedFuture<Any?>(e)
        }

        fun onConfigured(error: Throwable?) {
            synchronized(lock) {
                // Clears the slot only if it still holds this call's future.
                if (configFuture === future) {
                    configFuture = null
                }
                if (error == null && !released) {
                    commit()
                }
            }
            if (error == null) {
                future.complete(Unit)
            } else {
                future.completeExceptionally(error)
            }
        }

        // An already-done result runs onConfigured on the calling thread before configureAsync
        // returns. Otherwise the callback runs on CompletableFuture's default async executor
        // rather than on the thread that completes result.
        if (result.isDone) {
            result.whenComplete { _, error -> onConfigured(error) }
        } else {
            result.whenCompleteAsync { _, error -> onConfigured(error) }
        }

        // Callers get a dependent future, so completing or cancelling it does not touch the future
        // stored in configFuture.
        return future.thenApply { }
    }

    /**
     * Succeeds only while run is still the active, uncancelled run. Each true result must be
     * paired with releaseInputRef(run).
     */
    fun tryAcquireInput(
        run: InputRun
    ): Boolean {
        synchronized(lock) {
            if (
                released ||
                activeInput !== run ||
                run.cancelled
            ) {
                return false
            }

            cameraRefCount += 1
            run.holdCount += 1
        }

        return true
    }

    /**
     * Throws IllegalStateException after release. Creates at most one backend, which is kept until
     * releaseAsync hands it off.
     */
    fun getOrCreateCamera(): CameraApi {
        synchronized(lock) {
            check(!released) { "VideoFrameworkSession 已释放" }
            var value = camera

            if (value == null) {
                value = cameraFactory.create(appContext)
                camera = value
            }

            return value
        }
    }

    fun updateCaptureSettings(settings: CaptureSettings): CompletableFuture<Unit> {
        // The new config is derived from the config seen at call time but is stored only after
        // applyCaptureSettings completes successfully.
        val updated = synchronized(lock) {
            config.copy(settings.width, settings.height, settings.frameRate)
        }
        return configureAsync(
            commit = { config = updated },
            configure = { cameraApi -> cameraApi.applyCaptureSettings(settings) },
        )
    }

    /**
     * Claims both the input slot and the configuration slot in one locked step, starts a
     * first-frame watcher, then initialises the backend session. Unless initialisation has already
     * failed synchronously, the run is returned at once: start-up is tracked in startFuture and
     * first-frame readiness in readyFuture.
     */
    fun startCamera(
        source: VideoSource.Camera2Source?,
        sessionConfig: VideoSessionConfig
    ): CompletableFuture<InputRun> {
        val future = CompletableFuture<Unit>()
        val run: InputRun
        val cameraApi: CameraApi
        synchronized(lock) {
            if (released) {
                return failedFuture(VideoFailureReason.RELEASED, "VideoFrameworkSession 已释放")
            }
            if (activeInput != null) {
                return failedFuture(VideoFailureReason.BUSY, "已有输入正在运行")
            }
            if (isConfiguring()) {
                return failedFuture(VideoFailureReason.BUSY, "Camera 配置尚未完成")
            }

            cameraApi = try {
                getOrCreateCamera()
            } catch (e: Throwable) {
                return failedFuture(VideoFailureReason.OPEN_FAILED, "Camera 创建异常：${e.message}")
            }

            // startFuture lets stopInput wait for initialisation to settle before clearing
            // activeInput.
            run = InputRun(runIds.incrementAndGet(), SourceKind.CAMERA, cameraApi)
            run.startFuture = future
            activeInput = run
            configFuture = future
        }

        // Only states with a higher operationId than this snapshot count. With baseline 4, a
        // RUNNING state left over with operationId 4 is ignored, while one with 5 is accepted.
        val baseline = cameraApi.sourceState.value
        // Starts collecting on the calling thread, before initialisation is requested below.
        run.frameJob = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // 等待基线之后的首个终态：运行且已出帧，或本次 Camera 启动出错/停止
            val state = run.camera.sourceState.first { candidate ->
                val requested = candidate.requestedSource
                val isCurrent = candidate.operationId > baseline.operationId &&
                    synchronized(lock) {
                        activeInput === run && !released && !run.cancelled
                    }
                when {
                    // Once readyFuture is done, for example through stop or release, the predicate
                    // accepts any state so first returns and the watcher ends.
                    run.readyFuture.isDone -> true
                    !isCurrent -> false
                    // Success needs RUNNING with a camera source and a first-output time. Failure
                    // needs a camera request matching source (any camera request when source is
                    // null) whose state is ERROR, STOPPING or STOPPED.
                    candidate.state == VideoSessionState.RUNNING &&
                        candidate.activeSource is VideoSource.Camera2Source &&
                        candidate.firstOutputTimeNs != null -> true
                    else -> requested is VideoSource.Camera2Source &&
                        (source == null || source == requested) &&
                        setOf(
                            VideoSessionState.ERROR,
                            VideoSessionState.STOPPING,
                            VideoSessionState.STOPPED
                        ).contains(candidate.state)
                }
            }
            // Checked again because the run may have been stopped or released after the predicate
            // accepted the state.
            if (run.readyFuture.isDone) return@launch
            val isCurrent = synchronized(lock) {
                activeInput === run && !released && !run.cancelled
            }
            if (!isCurrent) return@launch
            if (state.state == VideoSessionState.RUNNING) {
                val activeSource = checkNotNull(state.activeSource)
                val operationId = state.operationId
                val firstOutputTimeNs = checkNotNull(state.firstOutputTimeNs)
                run.readyFuture.complete(
                    CameraSuccessNames(activeSource, operationId, firstOutputTimeNs.toLong())
                )
            } else {
                // OPEN_FAILED is used when the backend reports no reason.
                val reason = state.lastFailureReason ?: VideoFailureReason.OPEN_FAILED
                val message = state.lastError ?: "Camera输入异步失败：$reason"
                // Stops the run only if this call actually failed readyFuture, so an earlier stop
                // or release is not repeated.
                if (run.readyFuture.completeExceptionally(VideoSessionException(reason, message))) {
                    stopInput(run)
                }
            }
        }

        // Registers the session event handler under a borrowed camera reference, then requests
        // session initialisation. A backend that is not a VideoSessionCamera, or that returns
        // null, fails with UNSUPPORTED.
        val initFuture: CompletableFuture<*> = try {
            val eventCamera = synchronized(lock) {
                if (released) {
                    null
                } else {
                    getOrCreateCamera().also { cameraRefCount++ }
                }
            }
            if (eventCamera != null) {
                try {
                    addHandler(eventCamera, sessionEventHandler)
                } finally {
                    releaseCameraRef()
                }
            }
            val sessionCamera = run.camera as? VideoSessionCamera
            if (sessionCamera != null) {
                sessionCamera.initializeVideoSessionAsync(appContext, sessionConfig)
                    ?: failedFuture<Unit>(VideoFailureReason.UNSUPPORTED, "Camera 未提供真实会话配置完成协议")
            } else {
                failedFuture<Unit>(VideoFailureReason.UNSUPPORTED, "Camera 未提供真实会话配置完成协议")
            }
        } catch (e: Throwable) {
            CommonHelpers.failedFuture<Unit>(e)
        }

        // Frees the configuration slot, stores sessionConfig on success and, on failure, stops the
        // run if this call was the one that failed future.
        fun onInitialized(error: Throwable?) {
            val cause = if (error is CompletionException) error.cause ?: error else error
            synchronized(lock) {
                if (configFuture === future) {
                    configFuture = null
                }
                if (cause == null && !released) {
                    config = sessionConfig
                }
            }
            if (cause == null) {
                future.complete(Unit)
            } else if (future.completeExceptionally(cause)) {
                stopInput(run)
            }
        }

        // The same rule as in configureAsync: immediate completion runs inline, and pending
        // completion runs on the default async executor.
        if (initFuture.isDone) {
            initFuture.whenComplete { _, error -> onInitialized(error) }
        } else {
            initFuture.whenCompleteAsync { _, error -> onInitialized(error) }
        }

        // A synchronous initialisation failure reaches the caller as a failed future; a later
        // failure only stops the run and fails its ready future.
        return if (future.isCompletedExceptionally) {
            future.thenApply { run }
        } else {
            CompletableFuture.completedFuture(run)
        }
    }

    /**
     * Removes the session from openSessions whether closing succeeds or fails.
     */
    fun closeSession(
        session: AsyncInvoker
    ): CompletableFuture<Unit> {
        val future = session.closeAsync()
        future.whenComplete { _, _ -> openSessions.remove(session) }
        return future.thenApply { }
    }

    /**
     * Because it goes through configureAsync, the call is refused while an input runs or another
     * configuration is pending, and also when the chain is not the current owner or is closing.
     */
    fun attachProcessor(
        processor: CameraFrameProcessor,
        chain: ProcessingChain
    ): CompletableFuture<Unit> =
        configureAsync(
            readinessError = { validateChain(chain, false) },
            configure = { cameraApi ->
                when (val result = cameraApi.setFrameProcessor(processor)) {
                    is CameraResult.Success -> CompletableFuture.completedFuture(Unit)
                    is CameraResult.Failure -> CommonHelpers.failedFuture<Unit>(
                        IllegalStateException("setFrameProcessor failed reason=${result.reason} message=${result.message}")
                    )
                }
            },
        )

    /**
     * Synchronous attachment. observerCount lets ProcessingChain.releaseAsync wait for calls still
     * inside setYuvFrameObserver.
     */
    fun attachYuvObserver(observer: YuvFrameObserver, chain: ProcessingChain): CameraResult<Unit> {
        val cameraApi: CameraApi
        synchronized(lock) {
            if (released) {
                return errorResult(CameraFailureReason.NOT_INITIALIZED, "VideoFramework 已释放")
            }
            val error = validateChain(chain, false)

            if (error != null) {
                return errorResult(
                    CameraFailureReason.UNSUPPORTED,
                    error.message ?: "处理链不可用"
                )
            }

            cameraApi = getOrCreateCamera()
            cameraRefCount++
            observerCount++
        }
        try {
            return cameraApi.setYuvFrameObserver(observer)
        } finally {
            // The observer count drops before the camera reference is returned, and idle is
            // completed outside the lock so its dependents do not run while the lock is held.
            var idle: CompletableFuture<Unit>? = null
            synchronized(lock) {
                observerCount--
                if (observerCount == 0) {
                    idle = observersIdle
                }
            }
            releaseCameraRef()
            idle?.complete(Unit)
        }
    }

    /**
     * Creating the manager also starts mirroring its USB device flow into devicesState.
     */
    fun getOrCreateSourceManager(): DisplaySetManager {
        synchronized(lock) {
            check(!released) { "VideoFramework 已释放" }
            var value = sourceManager

            if (value == null) {
                value = sourceManagerFactory.create(appContext)
                sourceManager = value
                observeDevices(value.usbMonitor.devices)
            }

            return value
        }
    }

    /**
     * The check throws IllegalStateException if the releases outnumber the borrows. idleFuture is
     * completed outside the lock once the count reaches zero.
     */
    fun releaseCameraRef() {
        var idle: CompletableFuture<Unit>? = null
        synchronized(lock) {
            check(cameraRefCount > 0) { "Camera 借用计数不平衡" }
            cameraRefCount--
            if (cameraRefCount == 0) idle = idleFuture
        }
        idle?.complete(Unit)
    }

    /**
     * Completes the run's drain future before returning the camera reference that was taken with
     * the hold.
     */
    fun releaseInputRef(
        run: InputRun
    ) {
        var drained: CompletableFuture<Unit>? = null

        synchronized(lock) {
            check(run.holdCount > 0) { "输入借用计数不平衡" }
            run.holdCount -= 1

            if (run.holdCount == 0) {
                drained = run.drainFuture
            }
        }

        drained?.complete(Unit)
        releaseCameraRef()
    }

    fun isConfiguring(): Boolean =
        configFuture != null

    /**
     * Repeated calls share releaseFuture. If that future failed, a new attempt starts, while
     * released stays true.
     */
    override fun releaseAsync(): CompletableFuture<Unit> {
        val releasedCamera: CameraApi?
        val releasedManager: DisplaySetManager?
        val idle: CompletableFuture<Unit>
        val future = CompletableFuture<Unit>()
        val sessions: List<AsyncInvoker>
        val pendingConfig: CompletableFuture<Unit>?

        synchronized(lock) {
            var existing = releaseFuture
            if (existing != null && existing.isCompletedExceptionally) existing = null
            if (existing != null) return existing.thenApply { }

            releaseFuture = future
            released = true
            sessions = openSessions.toList()
            // Cancels the frame watchers and the USB collector; later observeDevices calls return
            // early.
            scope.cancel()
            // Run consumers see RELEASED. ready completes its copies asynchronously, so their
            // callbacks do not run under this lock.
            activeInput?.readyFuture?.completeExceptionally(
                VideoSessionException(
                    VideoFailureReason.RELEASED,
                    "根已释放"
                )
            )
            pendingId = null
            pendingRequest = null
            releasedCamera = camera
            releasedManager = sourceManager
            pendingConfig = configFuture
            // Completes immediately when nothing is borrowed; otherwise releaseCameraRef completes
            // it at zero.
            idle = if (cameraRefCount == 0) {
                CompletableFuture.completedFuture(Unit)
            } else {
                CompletableFuture<Unit>().also { idleFuture = it }
            }
        }

        // A synchronous throw from closeAsync becomes a failed future, so allOf still settles.
        val closeFutures = sessions.map { session ->
            runCatching { closeSession(session) }
                .getOrElse { CommonHelpers.failedFuture(it) }
        }
        val sessionsClosed = CompletableFuture.allOf(*closeFutures.toTypedArray())
        // handle absorbs a failed configuration so it cannot block release.
        val configSettled = pendingConfig?.handle { _, _ -> }
            ?: CompletableFuture.completedFuture(Unit)

        // Waits for borrowers, pending configuration and session closes, ignoring their errors
        // here, then releases camera and manager and ignores any synchronous throw. The returned
        // future fails only when a session close failed.
        CompletableFuture.allOf(
            idle,
            configSettled,
            sessionsClosed.handle { _, _ -> }
        ).whenComplete { _, _ ->
            // A camera without asynchronous release is released synchronously.
            runCatching { (releasedCamera as? AsyncReleasable)?.releaseAsync() ?: releasedCamera?.release() }
            runCatching { releasedManager?.releaseAll() }
            sessionsClosed.whenComplete { _, error ->
                if (error == null) {
                    future.complete(Unit)
                } else {
                    future.completeExceptionally(error)
                }
            }
        }

        return future.thenApply { }
    }

    /**
     * Replaces any previous collector. A collector keeps writing only while its flow is still the
     * observed one and the session is live.
     */
    fun observeDevices(flow: StateFlow<List<UsbVideoDevice>>) {
        synchronized(lock) {
            if (released) {
                return
            }

            usbObserverJob?.cancel()
            observedDevices = flow
            usbObserverJob = scope.launch(
                start = CoroutineStart.UNDISPATCHED
            ) {
                flow.collect {
                    synchronized(lock) {
                        if (!released && observedDevices === flow) {
                            devicesState.value = it
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns an exception instead of throwing, and must be called under lock. A null chain passes
     * only when no chain owns processing. A non-null chain must be the owner and, unless
     * allowClosing is true, must not be closing.
     */
    fun validateChain(
        chain: ProcessingChain?,
        allowClosing: Boolean
    ): VideoSessionException? = when {
        chain == null && chainOwner != null ->
            VideoSessionException(
                VideoFailureReason.UNSUPPORTED,
                "处理链由独占持有方管理"
            )

        chain != null &&
            (chainOwner !== chain ||
                (chain.closing && !allowClosing)) ->
            VideoSessionException(
                VideoFailureReason.CANCELLED,
                "处理链租约已失效或正在退出"
            )

        else -> null
    }

    /**
     * Registers at most one forwarder per callback. The slot is reserved under lock and the camera
     * call is made outside it. If registration threw, the session was released, or the slot was
     * taken over meanwhile, the forwarder is detached and unregistered again. A removal error is
     * added to the registration error as suppressed.
     */
    fun addHandler(
        cameraApi: CameraApi,
        handler: CameraEventCallback
    ) {
        val forwarder: EventForwarder
        var error: Throwable? = null
        var remove = false
        synchronized(lock) {
            if (released) return
            if (activeHandlers.containsKey(handler)) return
            forwarder = EventForwarder(handler)
            activeHandlers[handler] = forwarder
        }
        try {
            cameraApi.addCameraEventHandler(forwarder)
        } catch (e: Throwable) {
            error = e
        }
        synchronized(lock) {
            // removeHandler proceeds only once active is false, so a forwarder is never
            // unregistered while this call is still registering it.
            forwarder.active = false
            if (error != null || released || activeHandlers[handler] !== forwarder) {
                detachHandler(forwarder)
                remove = true
            }
        }
        if (remove) {
            try {
                removeHandler(cameraApi, forwarder)
            } catch (e: Throwable) {
                if (error == null) error = e
                else if (error !== e) error!!.addSuppressed(e)
            }
        }
        if (error != null) throw error!!
    }

    /**
     * Idempotent per run: a run that is no longer active completes at once, and a repeated call
     * shares releaseFuture. Cancels the run and fails readyFuture with CANCELLED, which has no
     * effect if it already succeeded. activeInput is cleared only after holds drain and start-up
     * settles, so no new input can start earlier.
     */
    fun stopInput(
        run: InputRun
    ): CompletableFuture<Unit> {
        val stopFuture: CompletableFuture<Unit>
        val drained: CompletableFuture<Unit>

        synchronized(lock) {
            if (
                activeInput?.runId != run.runId
            ) {
                return CompletableFuture
                    .completedFuture(Unit)
            }

            run.releaseFuture?.let { existingFuture ->
                return existingFuture.thenApply { }
            }

            run.cancelled = true
            run.frameJob?.cancel()
            run.readyFuture
                .completeExceptionally(
                    VideoSessionException(
                        VideoFailureReason.CANCELLED,
                        "输入在首帧完成前已停止"
                    )
                )

            stopFuture =
                CompletableFuture<Unit>()
                    .also {
                        run.releaseFuture = it
                    }

            drained =
                if (run.holdCount == 0) {
                    CompletableFuture
                        .completedFuture(Unit)
                } else {
                    CompletableFuture<Unit>()
                        .also {
                            run.drainFuture = it
                        }
                }
        }

        // handle absorbs a start-up failure; stopping waits only for start-up to settle.
        val started =
            run.startFuture
                ?.handle { _, _ -> }
                ?: CompletableFuture
                    .completedFuture(Unit)

        CompletableFuture.allOf(
            drained,
            started
        ).whenComplete { _, _ ->
            synchronized(lock) {
                if (activeInput === run) {
                    activeInput = null
                }
            }
            stopFuture.complete(Unit)
        }

        return stopFuture.thenApply { }
    }

    /**
     * Called under lock. Moves the forwarder from the active map into its callback's detached
     * list, which keeps no duplicates.
     */
    fun detachHandler(
        forwarder: EventForwarder
    ) {
        val handler = forwarder.delegate

        if (activeHandlers[handler] === forwarder) {
            activeHandlers.remove(handler)
        }

        val detached = detachedHandlers.getOrPut(handler) {
            mutableListOf()
        }

        if (!detached.contains(forwarder)) {
            detached += forwarder
        }
    }

    /**
     * Uses released as an in-progress marker so the same forwarder is not unregistered twice at
     * once. The marker is reset on failure, so the removal can be retried. On success the
     * forwarder leaves the detached list, and an empty list is dropped.
     */
    fun removeHandler(
        cameraApi: CameraApi,
        forwarder: EventForwarder
    ) {
        synchronized(lock) {
            if (forwarder.active || forwarder.released) {
                return
            }

            if (detachedHandlers[forwarder.delegate]?.contains(forwarder) != true) {
                return
            }

            forwarder.released = true
        }

        try {
            cameraApi.removeCameraEventHandler(forwarder)
        } catch (e: Throwable) {
            synchronized(lock) {
                forwarder.released = false
            }

            throw e
        }

        synchronized(lock) {
            forwarder.released = false

            val detached = detachedHandlers[forwarder.delegate]
            detached?.remove(forwarder)

            if (detached != null && detached.isEmpty()) {
                detachedHandlers.remove(forwarder.delegate)
            }
        }
    }

    /**
     * Requires a backend that implements YuvOutputModeHolder and holds a camera reference while
     * action runs.
     */
    fun <T> runWithYuvCamera(action: (YuvOutputModeHolder) -> T): T {
        val yuvCamera: YuvOutputModeHolder
        synchronized(lock) {
            if (released) {
                throw VideoSessionException(
                    VideoFailureReason.RELEASED,
                    "VideoFramework 已释放"
                )
            }
            yuvCamera = getOrCreateCamera() as? YuvOutputModeHolder
                ?: throw VideoSessionException(
                    VideoFailureReason.UNSUPPORTED,
                    "相机后端未提供YUV布局能力"
                )
            cameraRefCount++
        }
        try {
            return action(yuvCamera)
        } finally {
            releaseCameraRef()
        }
    }

    /**
     * cancelled is volatile so the frame watcher can read it without the lock; the counters and
     * futures change under the session lock. holdCount counts borrows, and drainFuture is set by
     * stopInput when borrows remain.
     */
    inner class InputRun(
        val runId: Long,
        val sourceKind: SourceKind,
        val camera: CameraApi,
    ) : InputHandle {
        @Volatile
        var cancelled = false
        var prepared = false
        var stopped = false
        var mirrored = false
        var startFuture: CompletableFuture<Unit>? = null
        var releaseFuture: CompletableFuture<Unit>? = null
        var frameJob: Job? = null
        var holdCount = 0
        var drainFuture: CompletableFuture<Unit>? = null
        val readyFuture = CompletableFuture<CameraSuccessNames>()

        /**
         * Each read returns a new future completed on the default async executor. Caller
         * continuations therefore never run inside the locked code that completes readyFuture, and
         * completing the returned future leaves readyFuture untouched.
         */
        override val ready: CompletableFuture<CameraSuccessNames>
            get() {
                val future = CompletableFuture<CameraSuccessNames>()
                readyFuture.whenCompleteAsync { info, error ->
                    if (error != null) {
                        future.completeExceptionally(error)
                    } else {
                        future.complete(info)
                    }
                }
                return future
            }

        override fun stop(): CompletableFuture<Unit> {
            return stopInput(this)
        }
    }

    enum class SourceKind {
        CAMERA,
        USB,
        FILE,
        IMAGE;

        /**
         * True when the source variant corresponds to this kind, for example CAMERA for
         * Camera2Source.
         */
        fun matches(spec: VideoSource): Boolean = when (this) {
            CAMERA -> spec is VideoSource.Camera2Source
            USB -> spec is VideoSource.UsbSource
            FILE -> spec is VideoSource.FileSource
            IMAGE -> spec is VideoSource.ImageSource
        }
    }

    /**
     * Forwards camera events to the wrapped callback only while the session is live and this
     * forwarder is still the active one for that callback.
     */
    inner class EventForwarder(
        val delegate: CameraEventCallback,
    ) : CameraEventCallback() {
        /**
         * released marks an unregistration in progress; active stays true until addHandler's
         * registration call has returned.
         */
        var released = false
        var active = true

        override fun onCameraReady() {
            dispatchIfActive { delegate.onCameraReady() }
        }

        override fun onCameraFirstPreviewFrame() {
            dispatchIfActive { delegate.onCameraFirstPreviewFrame() }
        }

        override fun onCameraSwitchEvent(front: Boolean) {
            dispatchIfActive { delegate.onCameraSwitchEvent(front) }
        }

        override fun onCameraSwitchResult(success: Boolean) {
            dispatchIfActive { delegate.onCameraSwitchResult(success) }
        }

        override fun onFrontCameraChanged(front: Boolean) {
            dispatchIfActive { delegate.onFrontCameraChanged(front) }
        }

        override fun onParameterChanged(paramName: String, storeKey: Int, cameraId: Int) {
            dispatchIfActive { delegate.onParameterChanged(paramName, storeKey, cameraId) }
        }

        override fun onError(errorInfo: CameraErrorEvent) {
            dispatchIfActive { delegate.onError(errorInfo) }
        }

        override fun onOperation(callback: CameraOperationEvent) {
            dispatchIfActive { delegate.onOperation(callback) }
        }

        override fun onCaptureParameters(capabilities: CaptureParameters) {
            dispatchIfActive { delegate.onCaptureParameters(capabilities) }
        }

        /**
         * Each dispatch borrows a camera reference outside the lock, so releaseAsync waits for
         * callbacks already in progress.
         */
        fun dispatchIfActive(action: () -> Unit) {
            val session = this@DefaultVideoCapabilitySession
            synchronized(session.lock) {
                if (session.released || session.activeHandlers[delegate] !== this) {
                    return
                }

                session.cameraRefCount++
            }

            try {
                action()
            } finally {
                session.releaseCameraRef()
            }
        }
    }

    /**
     * A chain is refused once it starts closing. Closing waits, through the configuration slot,
     * for YUV attachments still in progress, then gives up ownership.
     */
    inner class ProcessingChain : CameraFrameHost {
        var closing = false
        var closed = false
        var closeFuture: CompletableFuture<Unit>? = null

        override fun releaseAsync(): CompletableFuture<Unit> {
            val session = this@DefaultVideoCapabilitySession
            val result: CompletableFuture<Unit>
            val observersDone: CompletableFuture<Unit>
            synchronized(session.lock) {
                // A closed chain completes at once; a close already underway is shared.
                if (closed) return CompletableFuture.completedFuture(Unit)
                closeFuture?.let { return it.thenApply { } }
                result = CompletableFuture()
                closeFuture = result
                closing = true
                // Reuses a pending observersIdle future so every waiter sees the same idle
                // signal.
                observersDone = if (session.observerCount == 0) {
                    CompletableFuture.completedFuture(Unit)
                } else {
                    session.observersIdle?.takeIf { !it.isDone }
                        ?: CompletableFuture<Unit>().also { session.observersIdle = it }
                }
            }
            // allowClosing is true so the chain's own closing flag does not reject it. configure
            // returns observersDone, which keeps the configuration slot held until the observers
            // finish. On failure closed stays false and closeFuture is kept, so later calls return
            // the same outcome.
            val future = session.configureAsync(
                readinessError = { session.validateChain(this@ProcessingChain, true) },
                configure = { observersDone },
            )
            future.whenComplete { _, error ->
                synchronized(session.lock) {
                    if (error == null) {
                        closed = true
                        // Ownership is cleared only if this chain still holds it.
                        if (session.chainOwner === this@ProcessingChain) {
                            session.chainOwner = null
                        }
                    }
                }
                if (error == null) {
                    result.complete(Unit)
                } else {
                    result.completeExceptionally(error)
                }
            }
            return result.thenApply { }
        }

        override fun setYuvFrameObserver(observer: YuvFrameObserver): CameraResult<Unit> {
            return this@DefaultVideoCapabilitySession.attachYuvObserver(observer, this)
        }

        override fun requestAsync(processor: CameraFrameProcessor): CompletableFuture<*> {
            return this@DefaultVideoCapabilitySession.attachProcessor(processor, this)
        }
    }
}
