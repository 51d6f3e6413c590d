/*
 * Wraps a camera capture backend behind several camera, preview, capture and video-session
 * interfaces. Every call first checks a shared released flag and then delegates to the backend.
 * Synchronous setters run under one lock, turn integer return codes into CameraResult values and
 * log before/after state. Asynchronous work follows one of three patterns: configuration calls
 * allow only one in flight at a time, preview calls run one after another in submission order, and
 * stop requests are reused while they are still valid. releaseAsync marks the instance released,
 * waits for configuration and preview work that is still running, and then runs cleanup actions
 * built from the handlers, observers and capture state that were tracked locally.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState

import java.util.Collections
import java.util.IdentityHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.StateFlow

/**
 * Locally tracked state (views, observers, handlers, processor, config snapshot) mirrors what has
 * been registered with the backend, so release can undo it and pipeline toggling can count
 * consumers.
 */
class CameraModuleService(
    context: Context,
    provider: VideoOutputConfig
) : CameraApi, VideoSourceControl, AsyncReleasable, CameraLifecycle, CameraPreviewController, CaptureController, AsyncRequester, VideoSessionController, AsyncPlayerConfig {
    /**
     * The single backend that every operation delegates to. It is created eagerly from the
     * constructor's provider.
     */
    val service = CameraCaptureServiceImpl(provider, true)
    private val logger = CameraLog.create(CameraLog.Category.MODULE, "CameraModuleService")
    /**
     * Guards every mutable field below except released, which is also read without the lock.
     */
    private val lock = Any()
    /**
     * Lens enumeration and session initialisation use this context, never the caller's, so an
     * Activity context passed in is not kept.
     */
    val appContext: Context = context.applicationContext ?: context
    /**
     * Identity-based set: a view counts as owned only if this exact instance came from
     * createPreviewView, whatever its equals does.
     */
    private val previewViews = Collections.newSetFromMap(IdentityHashMap<View, Boolean>())
    /**
     * Mirrors observers that the backend accepted. Its size, together with frameProcessor, decides
     * whether the texture pipeline must stay enabled.
     */
    private val frameObservers = IdentityHashMap<FrameObserverKey, FrameObserver>()
    /**
     * Handlers that the backend accepted. Release removes each one from the backend.
     */
    private val cameraEventHandlers = Collections.newSetFromMap(IdentityHashMap<ViewCallbacks, Boolean>())
    /**
     * Last known session settings. It is updated only after a backend call succeeds and is read
     * for logging, synchronous preview binding and the orientation fallback.
     */
    val sessionConfig = AtomicReference(VideoSessionConfig())
    var frameProcessor: FrameProcessor? = null
    /**
     * Becomes true once a caller picks a YUV mode explicitly. After that, setYuvFrameObserver
     * stops forcing its default mode.
     */
    private var yuvOutputModeSet = false

    /**
     * Set once by releaseAsync and never cleared. It is volatile because runIfOpen reads it
     * without holding the lock.
     */
    @Volatile
    var released = false
    /**
     * The release in progress or finished. Later stop and release calls hand back futures derived
     * from it.
     */
    private var releaseFuture: CompletableFuture<Unit>? = null
    /**
     * Cleanup list built the first time release runs. A later release attempt reuses it because
     * the tracked collections have been cleared by then.
     */
    private var releaseActions: MutableList<() -> Unit>? = null
    private var previewEnabled = false
    /**
     * Non-null after stopCaptureAsync. It blocks input-changing operations until it completes
     * normally, and selectVideoSource sets it back to null.
     */
    private var stopFuture: CompletableFuture<Unit>? = null
    /**
     * The configuration operation currently in flight, or null. Release waits for it.
     */
    private var configFuture: CompletableFuture<Unit>? = null
    /**
     * Futures for preview and binding work still in flight. Release takes a snapshot of them and
     * waits for all of them.
     */
    private val pendingFutures = LinkedHashSet<CompletableFuture<Unit>>()
    // 预览类异步操作的串行链尾。
    private var lastOperation: CompletableFuture<Unit> =
        CompletableFuture.completedFuture(Unit)
    val callbacks = CameraModuleCallbacks(this)
    /**
     * Updated only when enable/disable returns success, so release adds a disableCapture step only
     * if capture was actually started.
     */
    var captureRunning = false

    companion object {
        /**
         * Backend return code that means success. Any other code becomes a failure.
         */
        const val SUCCESS_CODE = 0

        /**
         * Maps a backend code to a failure reason and keeps the raw value in backendCode. For
         * example, -5 becomes BUSY with backendCode -5, and -1 or any unlisted code becomes
         * BACKEND_ERROR.
         */
        @JvmStatic
        fun fromErrorCode(code: Int): CameraResult.Failure {
            return CameraResult.Failure(
                when (code) {
                    -2 -> CameraFailureReason.NOT_INITIALIZED
                    -3 -> CameraFailureReason.UNSUPPORTED
                    -4 -> CameraFailureReason.INVALID_ARGUMENT
                    -5 -> CameraFailureReason.BUSY
                    else -> CameraFailureReason.BACKEND_ERROR
                },
                backendCode = code
            )
        }

        /**
         * A SecurityException becomes PERMISSION_DENIED and its message is dropped. Every other
         * throwable becomes BACKEND_ERROR and keeps its message.
         */
        @JvmStatic
        fun fromThrowable(throwable: Throwable): CameraResult.Failure {
            if (throwable is SecurityException) {
                return CameraResult.Failure(CameraFailureReason.PERMISSION_DENIED)
            }
            return CameraResult.Failure(
                CameraFailureReason.BACKEND_ERROR,
                message = throwable.message
            )
        }

        /**
         * Returns a new future that has already failed with RELEASED. Each caller gets its own
         * instance.
         */
        @JvmStatic
        fun releasedFuture(): CompletableFuture<Unit> {
            return CompletableFuture<Unit>().apply {
                completeExceptionally(
                    VideoSessionException(VideoFailureReason.RELEASED, "CameraModuleService 已释放")
                )
            }
        }

        /**
         * Returns a new future that has already failed with UnsupportedOperationException.
         */
        @JvmStatic
        fun unsupportedFuture(): CompletableFuture<Unit> {
            return CompletableFuture<Unit>().apply {
                completeExceptionally(
                    UnsupportedOperationException("相机实现未提供真实异步配置协议")
                )
            }
        }
    }

    // 已释放或底层抛错时返回 null，由调用方回落到默认值。
    private fun <T> runIfOpen(block: () -> T): T? {
        // Reads the volatile flag without the lock, so a release that starts right after this
        // check can still overlap the block.
        if (released) return null
        return try {
            block()
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Used by queries that must never throw. For example, isCameraOpen after release returns false
     * without touching the backend.
     */
    private fun <T> runQuery(queryDefault: T, block: () -> T): T {
        return runIfOpen(block) ?: queryDefault
    }

    /**
     * 能力不支持时返回 UNSUPPORTED，否则执行并记录该操作。
     */
    fun runIfCapable(
        operation: String,
        block: () -> Int,
        capabilityBlock: (CameraControlCapabilities) -> Boolean
    ): CameraResult {
        // Checks run in this order: released gives -2 (NOT_INITIALIZED), a false capability check
        // gives -3 (UNSUPPORTED), otherwise the logged operation runs. If the capability query
        // itself throws, the result comes from fromThrowable.
        synchronized(lock) {
            if (released) {
                return fromErrorCode(-2)
            }
            return try {
                if (!capabilityBlock(service.getControlCapabilities())) {
                    fromErrorCode(-3)
                } else {
                    executeLogged(operation, block)
                }
            } catch (throwable: Throwable) {
                fromThrowable(throwable)
            }
        }
    }

    /**
     * 执行一条同步操作，把返回码映射为 CameraResult 并记录日志。
     */
    fun executeLogged(operation: String, block: () -> Int): CameraResult {
        // Takes no lock itself. Nearly every caller already holds the lock, so the before/after
        // states are read while no other locked operation can interleave.
        val started = System.nanoTime()
        val stateWaiting = service.getState().value
        val result = try {
            val code = block()
            // Only 0 counts as success. A positive code such as 7 also becomes BACKEND_ERROR, with
            // backendCode 7.
            if (code == SUCCESS_CODE) CameraResult.Success(Unit)
            else fromErrorCode(code)
        } catch (throwable: Throwable) {
            fromThrowable(throwable)
        }
        val resultText = when (result) {
            is CameraResult.Success<*> -> "success"
            is CameraResult.Failure -> {
                "failure:${result.reason} backendCode=${result.backendCode}"
            }
        }
        // Callers update sessionConfig only after this returns, so the log shows the settings from
        // before the change. For example, setCaptureFormat still logs the old size.
        val snapshot = sessionConfig.get()
        val stateAfter = service.getState().value
        logger.info(
            "implementation=CAMERA_MODULE operation=$operation stateBefore=$stateWaiting " +
                "stateAfter=$stateAfter result=$resultText " +
                "facing=${snapshot.isFrontCamera} " +
                "logicalSize=${snapshot.width}x${snapshot.height} " +
                "fps=${snapshot.fps} orientation=${snapshot.orientation} " +
                "durationMs=${(System.nanoTime() - started) / 1_000_000L}"
        )
        return result
    }

    // 停止请求未完成或已失败时，拒绝会改变相机输入的操作。
    fun isOperationPending(): Boolean {
        // null gives false, still running gives true, completed exceptionally gives true, and
        // completed normally gives false. Callers call it while holding the lock.
        val stop = stopFuture ?: return false
        return !stop.isDone || stop.isCompletedExceptionally
    }

    /**
     * The future is completed before the lock is taken, so dependent stages never run while this
     * instance's lock is held. Removing it afterwards lets release stop tracking it.
     */
    fun completeAndRemove(error: Throwable?, future: CompletableFuture<Unit>) {
        if (error == null) {
            future.complete(Unit)
        } else {
            future.completeExceptionally(error)
        }
        synchronized(lock) { pendingFutures.remove(future) }
    }

    fun resultFromFuture(future: CompletableFuture<*>): CameraResult {
        // Waits for the future to settle, then checks released first, so after release the result
        // is -2 whatever the future's state. An exceptional future becomes -1, which maps to
        // BACKEND_ERROR.
        val failed = runCatching { future.join() }.isFailure
        val releasedNow = synchronized(lock) { released }
        if (releasedNow) {
            return fromErrorCode(-2)
        }
        if (failed) {
            return fromErrorCode(-1)
        }
        return CameraResult.Success(Unit)
    }

    /**
     * Each backend step is wrapped on its own, so the pipeline flag is still restored when
     * restoring the processor throws. The local field is reset whatever the outcome.
     */
    fun restoreFrameProcessor(processor: FrameProcessor?, pipelineEnabled: Boolean) {
        runCatching { service.setFrameProcessor(processor) }
        runCatching { service.setTexturePipelineEnabled(pipelineEnabled) }
        frameProcessor = processor
    }

    /**
     * 配置类异步操作同一时间只允许一个；停止未完成时同样拒绝。成功后在锁内执行 onSuccess。
     */
    fun <T> runConfigAsync(
        onSuccess: () -> Unit,
        submit: () -> CompletableFuture<T>
    ): CompletableFuture<Unit> {
        // This internal future is the one stored as configFuture and waited on by release. Callers
        // only receive a stage derived from it.
        val future = CompletableFuture<Unit>()
        synchronized(lock) {
            if (released) return releasedFuture()
            // Rejects with BUSY while another configuration is running or a stop request is
            // unfinished or has failed.
            if (configFuture != null || isOperationPending()) {
                return CompletableFuture<Unit>().apply {
                    completeExceptionally(
                        VideoSessionException(VideoFailureReason.BUSY, "配置或停止尚未完成")
                    )
                }
            }
            // Claimed before submit runs, so concurrent callers are rejected and a release that
            // starts now sees this operation and waits for it.
            configFuture = future
        }

        // submit runs outside the lock. A synchronous throw becomes a failed future, so the
        // completion handler below still clears configFuture.
        val source: CompletableFuture<T> = try {
            submit()
        } catch (throwable: Throwable) {
            failedFuture(throwable)
        }
        source.whenComplete { _, error ->
            synchronized(lock) {
                configFuture = null
                if (error == null) {
                    onSuccess()
                }
            }
            // Completed after the lock is released, so stages chained on it do not run inside the
            // lock.
            if (error == null) {
                future.complete(Unit)
            } else {
                future.completeExceptionally(error)
            }
        }
        // Returns a derived stage, so a caller that completes or cancels it does not affect the
        // internal future that release waits on.
        return future.thenApply { Unit }
    }

    /**
     * 预览类异步操作按提交顺序串行执行，并登记到 pendingFutures，释放时会等待它们结束。
     */
    fun <T> previewOperationFuture(
        prepare: () -> Unit,
        operation: (CameraCaptureServiceImpl) -> CompletableFuture<T>
    ): CompletableFuture<Unit> {
        // This future becomes the new tail of the chain, so the next preview call waits for it.
        val future = CompletableFuture<Unit>()
        val captureService: CameraCaptureServiceImpl
        val previous: CompletableFuture<Unit>
        synchronized(lock) {
            if (released) return releasedFuture()
            captureService = service ?: return unsupportedFuture()
            // prepare runs at submission time under the lock. For example, the scale mode is
            // recorded in sessionConfig before the backend call runs and stays recorded if that
            // call fails.
            prepare()
            // Replaces the tail while holding the lock, so operations start in the same order
            // their submissions took the lock.
            previous = lastOperation
            lastOperation = future
            pendingFutures.add(future)
        }
        // handle ignores the previous operation's outcome, so one failed step does not cancel
        // later ones. If operation throws synchronously, the composed stage fails and whenComplete
        // still settles the future and removes it from pendingFutures.
        previous.handle { _, _ -> }
            .thenCompose { operation(captureService) }
            .whenComplete { _, error -> completeAndRemove(error, future) }
        // The async variant runs the caller's dependent stages on the common pool rather than on
        // the thread that finished the backend work.
        return future.thenApplyAsync { Unit }
    }

    private fun <T> failedFuture(throwable: Throwable): CompletableFuture<T> {
        return CompletableFuture<T>().apply { completeExceptionally(throwable) }
    }

    /**
     * Passes the backend's state flow straight through with no released check.
     */
    override fun getAudioState(): StateFlow<AudioState> {
        return service.getAudioState()
    }

    override fun getSourceState(): StateFlow<VideoSourceState> {
        return service.getSourceState()
    }

    /**
     * Lists lenses through the application context. Returns an empty list after release or if
     * enumeration throws.
     */
    override fun getCameraLenses(): List<CameraLensInfo> {
        return runIfOpen { CameraLensEnumerator.listLenses(appContext) }
            ?: emptyList()
    }

    override fun getControlCapabilities(): CameraControlCapabilities {
        return runQuery(CameraControlCapabilities()) {
            service.getControlCapabilities()
        }
    }

    override fun getControlState(): CameraControlState {
        return runQuery(CameraControlState()) {
            service.getControlStateSnapshot()
        }
    }

    /**
     * Null both after release and when the backend throws. Callers cannot tell the two apart.
     */
    override fun getPerformanceInfo(): CameraPerformanceInfo? {
        return runIfOpen { service.getPerformanceInfo() }
    }

    override fun getDebugInfo(): CameraDebugInfo? {
        return runIfOpen { service.getDebugInfo() }
    }

    override fun isCameraOpen(): Boolean {
        return runQuery(false) { service.isCameraOpen() }
    }

    override fun isCameraSwitching(): Boolean {
        return runQuery(false) { service.isCameraSwitching() }
    }

    /**
     * Returns the backend's exposure ISO range. The default CameraValueRange is returned after
     * release or on error.
     */
    override fun getCameraInfo(): CameraValueRange {
        return runQuery(CameraValueRange()) {
            service.getCameraExposureIsoRange()
        }
    }

    override fun getVideoDiagnostics(): VideoDiagnostics? {
        return runIfOpen { service.getVideoDiagnostics() }
    }

    /**
     * There is no local state to update, so onSuccess is empty. Busy and released rules come from
     * runConfigAsync.
     */
    override fun setVideoOutputConfigAsync(config: VideoOutputConfig): CompletableFuture<Unit> {
        val captureService = service ?: return unsupportedFuture()
        return runConfigAsync({}) {
            captureService.setVideoOutputConfigAsync(config)
        }
    }

    /**
     * Unlike the other queries, this takes the lock, has no released check and no fallback, so
     * backend exceptions reach the caller.
     */
    override fun getYuvOutputMode(): CameraYuvOutputMode {
        synchronized(lock) {
            return service.getYuvOutputMode()
        }
    }

    /**
     * The context parameter is ignored in favour of appContext. sessionConfig is replaced only
     * after the backend future completes normally.
     */
    override fun initializeVideoSessionAsync(context: Context, config: VideoSessionConfig): CompletableFuture<Unit> {
        val captureService = service ?: return unsupportedFuture()
        return runConfigAsync({ sessionConfig.set(config) }) {
            captureService.initializeVideoSessionAsync(appContext, config)
        }
    }

    /**
     * Returns raw backend codes: -2 after release, otherwise whatever the backend returns. The
     * config is stored only when the code is 0.
     */
    override fun initializeVideoSession(context: Context, config: VideoSessionConfig): Int {
        synchronized(lock) {
            if (released) return -2
            val code = service.initializeVideoSession(appContext, config)
            if (code == SUCCESS_CODE) {
                sessionConfig.set(config)
            }
            return code
        }
    }

    /**
     * After release or on a backend error, reports CAMERA_UNAVAILABLE with no further detail.
     */
    override fun getVideoFormatSupport(
        width: Int,
        height: Int,
        fps: Int
    ): VideoFormatSupport {
        return runIfOpen { service.getVideoFormatSupport(width, height, fps) }
            ?: VideoFormatSupport(CameraVideoFormatSupportStatus.CAMERA_UNAVAILABLE, null)
    }

    /**
     * Only a SUPPORTED status counts. Every other status, and any failure, gives false.
     */
    override fun isCaptureFormatSupported(format: CaptureFormat): Boolean {
        return runQuery(false) {
            service.getVideoFormatSupport(format.width, format.height, format.fps).status ==
                CameraVideoFormatSupportStatus.SUPPORTED
        }
    }

    /**
     * On success only width, height and fps are copied into sessionConfig. Facing, orientation and
     * scale mode stay as they were.
     */
    override fun setCaptureFormatAsync(format: CaptureFormat): CompletableFuture<Unit> {
        val captureService = service ?: return unsupportedFuture()
        return runConfigAsync(
            {
                sessionConfig.updateAndGet {
                    it.copy(width = format.width, height = format.height, fps = format.fps)
                }
            }
        ) {
            captureService.setCaptureFormatAsync(format)
        }
    }

    /**
     * Returns -5 (BUSY) while a stop is pending or has failed. The operation is logged as, for
     * example, "setCaptureFormat:1920x1080@30".
     */
    override fun setCaptureFormat(format: CaptureFormat): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (isOperationPending()) {
                return fromErrorCode(-5)
            }
            val result = executeLogged(
                operation = "setCaptureFormat:" +
                    "${format.width}x${format.height}@${format.fps}",
                block = { service.setCaptureFormat(format) }
            )
            if (result is CameraResult.Success<*>) {
                sessionConfig.updateAndGet {
                    it.copy(width = format.width, height = format.height, fps = format.fps)
                }
            }
            return result
        }
    }

    /**
     * Same gating as setCaptureFormat. Only the orientation field of sessionConfig changes, and
     * only on success.
     */
    override fun setCaptureOrientation(orientation: CameraCaptureOrientation): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (isOperationPending()) {
                return fromErrorCode(-5)
            }
            val result = executeLogged(
                operation = "setCaptureOrientation:$orientation",
                block = { service.setCaptureOrientation(orientation) }
            )
            if (result is CameraResult.Success<*>) {
                sessionConfig.updateAndGet { it.copy(orientation = orientation) }
            }
            return result
        }
    }

    /**
     * Falls back to the last orientation that was set successfully when the instance is released
     * or the backend throws.
     */
    override fun getCaptureOrientation(): CameraCaptureOrientation {
        val fallback = sessionConfig.get().orientation
        return runQuery(fallback) { service.getVideoCaptureOrientation() }
    }

    /**
     * Registers with the backend first and records locally only if that succeeds. Failures are
     * ignored, and after release the call does nothing.
     */
    override fun addCameraEventHandler(handler: ViewCallbacks) {
        synchronized(lock) {
            if (released) return
            try {
                service.addCameraEventHandler(handler)
                cameraEventHandlers += handler
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * The local set is updated only after the backend removal succeeds, so a failed removal is
     * repeated at release.
     */
    override fun removeCameraEventHandler(handler: ViewCallbacks) {
        synchronized(lock) {
            if (released) return
            try {
                service.removeCameraEventHandler(handler)
                cameraEventHandlers -= handler
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * pipelineRequired is computed before the insert and reflects whether any consumer already
     * existed. The pipeline is enabled only for the first consumer. Adding to an empty map with no
     * processor enables it; replacing an existing key does not.
     */
    override fun addFrameObserver(
        key: FrameObserverKey,
        observer: FrameObserver
    ): CameraResult {
        synchronized(lock) {
            if (released) {
                return fromErrorCode(-2)
            }
            val previous = frameObservers[key]
            val pipelineRequired = frameProcessor != null || frameObservers.isNotEmpty()
            return try {
                service.addFrameObserver(key, observer)
                frameObservers[key] = observer
                if (!pipelineRequired) {
                    service.setTexturePipelineEnabled(true)
                }
                CameraResult.Success(Unit)
            } catch (throwable: Throwable) {
                // Rollback: a new key is removed from both sides, while a replaced key gets its
                // previous observer re-registered. This also runs when enabling the pipeline
                // throws after the add succeeded.
                if (previous == null) {
                    runCatching { service.removeFrameObserver(key) }
                    frameObservers.remove(key)
                } else {
                    runCatching { service.addFrameObserver(key, previous) }
                    frameObservers[key] = previous
                }
                fromThrowable(throwable)
            }
        }
    }

    /**
     * Unknown keys and calls after release do nothing. If the backend removal throws, the local
     * map keeps the key. The pipeline is turned off once no processor and no observers remain.
     */
    override fun removeFrameObserver(key: FrameObserverKey) {
        synchronized(lock) {
            if (released || !frameObservers.containsKey(key)) return
            try {
                service.removeFrameObserver(key)
            } catch (_: Throwable) {
                return
            }
            frameObservers.remove(key)
            val pipelineRequired = frameProcessor != null || frameObservers.isNotEmpty()
            if (!pipelineRequired) {
                runCatching { service.setTexturePipelineEnabled(false) }
            }
        }
    }

    /**
     * When the pipeline is being cleared, it is disabled before the processor is removed. When it
     * is being started, the processor is installed before the pipeline is enabled. For example,
     * with a null previous processor and no observers, a new processor is set first and the
     * pipeline is enabled afterwards.
     */
    override fun setFrameProcessor(processor: FrameProcessor?): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            val previous = frameProcessor
            val previousPipelineRequired = previous != null || frameObservers.isNotEmpty()
            return try {
                if (processor == null && previousPipelineRequired && frameObservers.isEmpty()) {
                    service.setTexturePipelineEnabled(false)
                }
                service.setFrameProcessor(processor)
                frameProcessor = processor
                if (processor != null && !previousPipelineRequired) {
                    service.setTexturePipelineEnabled(true)
                }
                CameraResult.Success(Unit)
            } catch (throwable: Throwable) {
                // Puts the previous processor back and restores the pipeline flag to whatever was
                // required before this call.
                restoreFrameProcessor(previous, previousPipelineRequired)
                fromThrowable(throwable)
            }
        }
    }

    /**
     * The pipeline requirement is taken under the lock when the call is made and handed to the
     * backend. The local field changes only after the future completes normally.
     */
    override fun setFrameProcessorAsync(processor: FrameProcessor?): CompletableFuture<Unit> {
        val captureService = service ?: return unsupportedFuture()
        val pipelineRequired = synchronized(lock) {
            processor != null || frameObservers.isNotEmpty()
        }
        return runConfigAsync({ if (!released) frameProcessor = processor }) {
            captureService.setFrameProcessorAsync(processor, pipelineRequired)
        }
    }

    /**
     * Throws after release. Once set, the flag stops setYuvFrameObserver from replacing this mode.
     */
    override fun setYuvOutputMode(mode: CameraYuvOutputMode) {
        synchronized(lock) {
            if (released) throw IllegalStateException("CameraModuleService 已释放")
            service.setYuvOutputMode(mode)
            yuvOutputModeSet = true
        }
    }

    override fun setYuvFrameObserver(observer: YuvFrameObserver?): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            return try {
                if (observer != null && !yuvOutputModeSet) {
                    // 未显式设置输出模式时，为观察器切到 PLANES_AND_NV21。
                    service.setYuvOutputMode(CameraYuvOutputMode.PLANES_AND_NV21)
                }
                // The default-mode switch above does not set yuvOutputModeSet, so every non-null
                // observer applies it again until a mode is chosen explicitly.
                service.setYuvFrameObserver(observer)
                CameraResult.Success(Unit)
            } catch (throwable: Throwable) {
                fromThrowable(throwable)
            }
        }
    }

    /**
     * The returned view is recorded by identity. Only recorded views, or null, are accepted by the
     * binding methods below.
     */
    override fun createPreviewView(context: Context): View {
        synchronized(lock) {
            if (released) throw IllegalStateException("CameraModuleService 已释放")
            val view = service.getPreviewView(context)
            previewViews += view
            logger.info(
                "implementation=CAMERA_MODULE operation=createPreviewView " +
                    "state=${service.getState().value}"
            )
            return view
        }
    }

    /**
     * 绑定期间登记到 pendingFutures；若绑定过程中已释放，则等绑定结果完成后再移除。
     */
    override fun bindPreviewAsync(view: View?): PreviewBinding {
        // Placeholder added to pendingFutures so that a release starting during the backend call
        // waits for the binding.
        val bindingFuture = CompletableFuture<Unit>()
        val viewService: CameraLifecycle
        synchronized(lock) {
            if (released) {
                throw IllegalStateException("CameraModuleService 已释放")
            }
            // Rejects views that did not come from createPreviewView on this instance. A null view
            // skips the check.
            if (view != null && view !in previewViews) {
                throw IllegalArgumentException("预览 View 不属于本 CameraModuleService")
            }
            viewService = (service as? CameraLifecycle)
                ?: throw UnsupportedOperationException("相机实现未提供异步预览绑定契约")
            pendingFutures += bindingFuture
        }
        // The backend binding runs outside the lock. If it throws, the placeholder is settled and
        // removed before the exception is passed on.
        val bindingResult = try {
            viewService.bindPreviewAsync(view)
        } catch (throwable: Throwable) {
            completeAndRemove(null, bindingFuture)
            throw throwable
        }
        // If release began during the binding, it has already captured the placeholder. Keeping
        // the placeholder open until the binding's own future settles makes release's cleanup wait
        // for the binding to finish.
        val releasedDuringBinding = synchronized(lock) { released }
        if (releasedDuringBinding) {
            val completion: CompletableFuture<Unit> = try {
                bindingResult.asFuture()
            } catch (throwable: Throwable) {
                failedFuture(throwable)
            }
            completion.whenComplete { _, error -> completeAndRemove(error, bindingFuture) }
            return bindingResult
        }
        // Normal path: the placeholder is dropped as soon as the backend has returned the binding.
        completeAndRemove(null, bindingFuture)
        return bindingResult
    }

    /**
     * A view that is not registered gives -4 (INVALID_ARGUMENT). The placeholder keeps a
     * concurrent release waiting until the synchronous bind returns, and the config snapshot taken
     * under the lock is passed to the backend.
     */
    override fun setPreviewView(view: View?): CameraResult {
        val future = CompletableFuture<Unit>()
        val currentConfig = synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (view != null && view !in previewViews) {
                return fromErrorCode(-4)
            }
            pendingFutures += future
            sessionConfig.get()
        }
        try {
            val result = executeLogged("bindPreview") {
                service.bindPreviewSync(view, currentConfig)
            }
            val releasedNow = synchronized(lock) { released }
            // If release happened while binding, the result is -2 even when the bind itself
            // succeeded.
            return if (releasedNow) fromErrorCode(-2) else result
        } finally {
            completeAndRemove(null, future)
        }
    }

    /**
     * Runs in the serial preview chain and is waited on by release.
     */
    override fun setPreviewEnabledAsync(enabled: Boolean): CompletableFuture<Unit> {
        return previewOperationFuture({}) { captureService ->
            captureService.setPreviewEnabledAsync(enabled)
        }
    }

    /**
     * Goes through the asynchronous preview chain, waits for it and converts its outcome with
     * resultFromFuture.
     */
    override fun startPreview(): CameraResult {
        if (service != null) return resultFromFuture(setPreviewEnabledAsync(true))
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            return executeLogged("startPreview") { service.startPreview() }
        }
    }

    override fun stopPreview(): CameraResult {
        if (service != null) return resultFromFuture(setPreviewEnabledAsync(false))
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            return executeLogged("stopPreview") { service.stopPreview() }
        }
    }

    /**
     * Only enabling is blocked by a pending or failed stop. Disabling is always allowed, and
     * captureRunning changes only when the backend returns 0.
     */
    override fun enableCapture(enabled: Boolean): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (enabled && isOperationPending()) {
                return fromErrorCode(-5)
            }
            return executeLogged("enableCapture:$enabled") {
                val code = if (enabled) service.enableCapture() else service.disableCapture()
                if (code == SUCCESS_CODE) {
                    captureRunning = enabled
                }
                code
            }
        }
    }

    /**
     * 进入停止流程；已在释放时复用释放结果，已有未失败的停止请求时复用该请求。
     */
    override fun stopCaptureAsync(): CompletableFuture<Unit> {
        // A release in progress takes precedence, and its derived future is returned. A stop that
        // is still running or finished normally is reused. A stop that failed is replaced by a new
        // attempt.
        val future: CompletableFuture<Unit>
        synchronized(lock) {
            releaseFuture?.let { pending ->
                return pending.thenApply { Unit }
            }
            stopFuture?.let { pending ->
                if (!pending.isCompletedExceptionally) {
                    return pending.thenApply { Unit }
                }
            }
            future = CompletableFuture()
            stopFuture = future
        }

        val source: CompletableFuture<Unit> = try {
            (service as? CaptureController)?.stopCaptureAsync() ?: run {
                service.stopCapture()
                CompletableFuture<Unit>().apply {
                    completeExceptionally(
                        UnsupportedOperationException("相机实现未提供异步停止契约")
                    )
                }
            }
        } catch (throwable: Throwable) {
            failedFuture(throwable)
        }
        // Forwards the backend outcome into the stored stopFuture, which is what
        // isOperationPending checks.
        source.whenComplete { _, error ->
            if (error == null) {
                future.complete(Unit)
            } else {
                future.completeExceptionally(error)
            }
        }
        return future.thenApply { Unit }
    }

    /**
     * Returns BUSY with backendCode -1, without logging, while a switch is in progress. On success
     * the facing flag is read back from the backend rather than assumed.
     */
    override fun selectCameraById(cameraId: String): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (isOperationPending()) return fromErrorCode(-5)
            val result =
                try {
                    if (service.isCameraSwitching()) {
                        CameraResult.Failure(CameraFailureReason.BUSY, backendCode = -1)
                    } else {
                        executeLogged("selectCameraById:$cameraId") { service.selectCameraById(cameraId) }
                    }
                } catch (throwable: Throwable) {
                    fromThrowable(throwable)
                }
            if (result is CameraResult.Success<*>) {
                sessionConfig.updateAndGet { it.copy(isFrontCamera = service.isFrontCamera()) }
            }
            return result
        }
    }

    /**
     * Same rules as selectCameraById. The stored facing comes from the backend's isFrontCamera,
     * not from the argument.
     */
    override fun selectCamera(isFrontCamera: Boolean): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (isOperationPending()) return fromErrorCode(-5)
            val result =
                try {
                    if (service.isCameraSwitching()) {
                        CameraResult.Failure(CameraFailureReason.BUSY, backendCode = -1)
                    } else {
                        executeLogged("selectCamera:$isFrontCamera") {
                            service.selectCamera(isFrontCamera)
                        }
                    }
                } catch (throwable: Throwable) {
                    fromThrowable(throwable)
                }
            if (result is CameraResult.Success<*>) {
                sessionConfig.updateAndGet { it.copy(isFrontCamera = service.isFrontCamera()) }
            }
            return result
        }
    }

    /**
     * A closed camera gives -2 (NOT_INITIALIZED) before the switching check. The facing flag is
     * refreshed from the backend only on success.
     */
    override fun switchCamera(): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            if (isOperationPending()) return fromErrorCode(-5)
            return try {
                if (!service.isCameraOpen()) {
                    fromErrorCode(-2)
                } else if (service.isCameraSwitching()) {
                    CameraResult.Failure(CameraFailureReason.BUSY, backendCode = -1)
                } else {
                    val result = executeLogged("switchCamera") { service.switchCamera() }
                    if (result is CameraResult.Success<*>) {
                        sessionConfig.updateAndGet { it.copy(isFrontCamera = service.isFrontCamera()) }
                    }
                    result
                }
            } catch (throwable: Throwable) {
                fromThrowable(throwable)
            }
        }
    }

    override fun isFrontCamera(): Boolean {
        return runQuery(false) { service.isFrontCamera() }
    }

    override fun isTorchOn(): Boolean {
        return runQuery(false) { service.isCameraTorchOpen() }
    }

    /**
     * Rejected while a stop is unfinished or has failed. stopFuture is cleared as soon as the
     * backend call returns, before the returned future settles.
     */
    override fun selectVideoSource(detail: VideoSessionDetail): CompletableFuture<Unit> {
        synchronized(lock) {
            if (released) return releasedFuture()
            if (isOperationPending()) {
                return CompletableFuture<Unit>().apply {
                    completeExceptionally(
                        VideoSessionException(VideoFailureReason.BUSY, "相机输入尚未真实停止")
                    )
                }
            }
            val operation = service.selectVideoSource(detail)
            stopFuture = null
            return operation
        }
    }

    /**
     * After release the call is silently ignored.
     */
    override fun setExternalVideoSourceFactory(factory: ExternalVideoSourceFactory?) {
        synchronized(lock) {
            if (!released) {
                service.setExternalVideoSourceFactory(factory)
            }
        }
    }

    override fun setFileAudioSinkAsync(sink: FileAudioSink?): CompletableFuture<Unit> {
        val captureService = service ?: return unsupportedFuture()
        return runConfigAsync({}) {
            captureService.setFileAudioSinkAsync(sink)
        }
    }

    /**
     * Returns the backend's future directly, with no busy check or release tracking.
     */
    override fun setFileAudioEnabled(enabled: Boolean): CompletableFuture<Unit> {
        synchronized(lock) {
            if (released) return releasedFuture()
            return service.setFileAudioEnabled(enabled)
        }
    }

    /**
     * The scale mode is written into sessionConfig at submission, before the serial backend call
     * runs.
     */
    override fun setPreviewScaleModeAsync(
        mode: CameraPreviewScaleMode
    ): CompletableFuture<Unit> {
        return previewOperationFuture(
            { sessionConfig.updateAndGet { it.copy(previewScaleMode = mode) } }
        ) { captureService ->
            captureService.setPreviewScaleModeAsync(mode)
        }
    }

    override fun setPreviewMirrorEnabledAsync(enabled: Boolean): CompletableFuture<Unit> {
        return previewOperationFuture({}) { captureService ->
            captureService.setPreviewMirrorEnabledAsync(enabled)
        }
    }

    /**
     * Goes through the serial preview chain and converts its state with resultFromFuture.
     */
    override fun setPreviewMirrorEnabled(enabled: Boolean): CameraResult {
        if (service != null) return resultFromFuture(setPreviewMirrorEnabledAsync(enabled))
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            return executeLogged("setPreviewMirrorEnabled:$enabled") {
                service.setPreviewMirrorEnabled(enabled)
            }
        }
    }

    override fun setPreviewScaleMode(mode: CameraPreviewScaleMode): CameraResult {
        if (service != null) return resultFromFuture(setPreviewScaleModeAsync(mode))
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            val result = executeLogged("setPreviewScaleMode:$mode") {
                service.setPreviewScaleMode(mode)
            }
            if (result is CameraResult.Success<*>) {
                sessionConfig.updateAndGet { it.copy(previewScaleMode = mode) }
            }
            return result
        }
    }

    /**
     * Gives -3.0f when ISO is not supported, and also after release or on error.
     */
    override fun getExposureIso(): Float {
        return runQuery(-3.0f) {
            val capabilities = service.getControlCapabilities()
            if (capabilities.exposureIsoSupported) service.getCameraExposureIso() else -3.0f
        }
    }

    override fun getZoomRatio(): Float {
        return runQuery(1.0f) { service.getCameraZoomFactor() }
    }

    override fun getMaxZoomRatio(): Float {
        return runQuery(1.0f) { service.getCameraMaxZoomFactor() }
    }

    override fun isZoomSupported(): Boolean {
        return runQuery(false) { service.isCameraZoomSupported() }
    }

    override fun setTorchOn(enabled: Boolean): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            return try {
                if (!service.isCameraTorchSupported()) {
                    fromErrorCode(-3)
                } else {
                    executeLogged("setTorchOn:$enabled") { service.setCameraTorchOn(enabled) }
                }
            } catch (throwable: Throwable) {
                fromThrowable(throwable)
            }
        }
    }

    /**
     * On success the result carries the factor actually applied. A negative factor is truncated to
     * a code: -3.0f gives -3 (UNSUPPORTED), and -2.5f gives -2 (NOT_INITIALIZED).
     */
    override fun setZoomRatio(ratio: Float): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            return try {
                if (!service.isCameraZoomSupported()) {
                    fromErrorCode(-3)
                } else {
                    val actual = service.setCameraZoomFactor(ratio)
                    if (actual >= 0f) {
                        CameraResult.Success(actual)
                    } else {
                        fromErrorCode(actual.toInt())
                    }
                }
            } catch (throwable: Throwable) {
                fromThrowable(throwable)
            }
        }
    }

    override fun setExposureIso(iso: Float): CameraResult {
        return runIfCapable("setExposureIso", { service.setCameraExposureIso(iso) }) {
            it.exposureIsoSupported
        }
    }

    /**
     * Gives -3.0f when duration control is not supported, and also after release or on error.
     */
    override fun getExposureDuration(): Float {
        return runQuery(-3.0f) {
            val capabilities = service.getControlCapabilities()
            if (capabilities.exposureDurationSupported) service.getCameraExposureDuration() else -3.0f
        }
    }

    override fun getExposureDurationRange(): CameraValueRange {
        return runQuery(CameraValueRange()) {
            service.getCameraExposureDurationRange()
        }
    }

    override fun getExposureCompensation(): Float {
        return runQuery(0f) {
            service.getCameraExposureCompensation()
        }
    }

    override fun setExposureCompensation(compensation: Float): CameraResult {
        return runIfCapable(
            "setExposureCompensation",
            { service.setCameraExposureCompensation(compensation) }
        ) { it.exposureCompensationSupported }
    }

    /**
     * Reports the hdrSupported capability flag, or false after release or on error.
     */
    override fun isHdrEnabled(): Boolean {
        return runQuery(false) { service.getControlCapabilities().hdrSupported }
    }

    override fun isFocusSupported(): Boolean {
        return runQuery(false) { service.getControlCapabilities().focusSupported }
    }

    override fun getCurrentFrameBitmap(): Bitmap? {
        return runIfOpen { service.getCurrentFrameBitmap() }
    }

    override fun getTemperature(): Float {
        return runQuery(-3.0f) { service.getCameraTemperature() }
    }

    /**
     * Accepted only when the preset appears in the capability list awbPresets.
     */
    override fun setWhiteBalancePreset(preset: CameraAwbPreset): CameraResult {
        return runIfCapable(
            "setWhiteBalancePreset:$preset",
            { service.setCameraWhiteBalancePreset(preset) }
        ) { preset in it.awbPresets }
    }

    override fun setTemperature(kelvin: Float): CameraResult {
        return runIfCapable("setTemperature", { service.setCameraTemperature(kelvin) }) {
            it.temperatureSupported
        }
    }

    override fun setWhiteBalanceGains(gains: List<Float>): CameraResult {
        return runIfCapable("setWhiteBalanceGains", { service.setCameraWhiteBalanceGains(gains) }) {
            it.whiteBalanceGainsSupported
        }
    }

    override fun setFocusPoint(x: Float, y: Float): CameraResult {
        return runIfCapable("setFocusPoint", { service.setCameraFocusPoint(x, y) }) {
            it.focusPointSupported
        }
    }

    override fun setAwbLocked(locked: Boolean): CameraResult {
        return runIfCapable("setAwbLocked", { service.lockCameraAwb(locked) }) {
            it.awbLockSupported
        }
    }

    override fun setFocusLocked(locked: Boolean): CameraResult {
        return runIfCapable("setFocusLocked", { service.setCameraFocusLocked(locked) }) {
            it.focusLockSupported
        }
    }

    override fun setExposureLocked(locked: Boolean): CameraResult {
        return runIfCapable("setExposureLocked", { service.setCameraExposureLocked(locked) }) {
            it.exposureLockSupported
        }
    }

    /**
     * Requires both focus lock and exposure lock support.
     */
    override fun setFocusAndExposureLocked(locked: Boolean): CameraResult {
        return runIfCapable(
            "setFocusAndExposureLocked",
            { service.setCameraFocusAndExposureLocked(locked) }
        ) { it.focusLockSupported && it.exposureLockSupported }
    }

    override fun isFocusAndExposureLocked(): Boolean {
        return runQuery(false) { service.isCameraFocusAndExposureLocked() }
    }

    override fun setExposureDuration(duration: Float): CameraResult {
        return runIfCapable(
            "setExposureDuration",
            { service.setCameraExposureDuration(duration) }
        ) { it.exposureDurationSupported }
    }

    /**
     * Only Camera2 sources support this, and any other source gives -3. Calling runIfCapable while
     * holding the lock is fine because JVM monitors are reentrant.
     */
    override fun setStabilizationMode(mode: CameraStabilizationMode): CameraResult {
        synchronized(lock) {
            if (released) return fromErrorCode(-2)
            val sourceState = service.getSourceState().value
            if (sourceState.detail !is VideoSessionDetail.Camera2Source) {
                return fromErrorCode(-3)
            }
            // 只在 Camera2 输入处于 RUNNING 且未在重配时下发防抖设置。
            if (sourceState.state == VideoSessionState.RUNNING && !sourceState.isReconfiguring) {
                return runIfCapable(
                    "setStabilizationMode:$mode",
                    { service.setStabilizationMode(mode) },
                    { capabilities -> mode in capabilities.stabilizationModes }
                )
            }
            // Not running, or reconfiguring, gives BUSY with no backend code.
            return CameraResult.Failure(CameraFailureReason.BUSY)
        }
    }

    override fun getLensPosition(): Float {
        return runQuery(0f) { service.getCameraLensPosition() }
    }

    override fun setLensPosition(position: Float): CameraResult {
        return runIfCapable(
            "setLensPosition",
            { service.setCameraLensPosition(position) }
        ) { it.lensPositionSupported }
    }

    override fun isTorchSupported(): Boolean {
        return runQuery(false) {
            service.isCameraTorchSupported()
        }
    }

    /**
     * Starts release without waiting for it. Callers that need to know when it finishes use
     * releaseAsync.
     */
    override fun release() {
        releaseAsync()
    }

    /**
     * 释放时先等待进行中的配置和预览操作，再依次执行清理动作。
     * 清理动作列表只构建一次；上次释放失败后再次调用会复用它。
     */
    override fun releaseAsync(): CompletableFuture<Unit> {
        // Returns a stage derived from the release future. The cleanup actions themselves run once
        // all in-flight work has settled.
        val completion: CompletableFuture<Unit>
        val configToWait: CompletableFuture<Unit>?
        val operationsToWait: List<CompletableFuture<Unit>>
        val configSnapshot: VideoSessionConfig
        val releaseOperations: List<() -> Unit>
        synchronized(lock) {
            // A release that is running or finished normally is reused. One that ended
            // exceptionally is replaced by a new attempt.
            releaseFuture?.let { pending ->
                if (!pending.isCompletedExceptionally) {
                    return pending.thenApply { Unit }
                }
            }
            val future = CompletableFuture<Unit>()
            completion = future
            releaseFuture = future
            // Set before the snapshots are taken, so any operation that takes the lock afterwards
            // is rejected and cannot add new work.
            released = true
            configToWait = configFuture
            operationsToWait = pendingFutures.toList()
            configSnapshot = sessionConfig.get()
            // Order: disable capture, remove handlers, remove observers, stop preview, stop
            // capture, release the backend. Each lambda captures its handler or key when the list
            // is built, so clearing the collections right after is fine.
            val actions = releaseActions ?: run {
                val rebuilt = ArrayList<() -> Unit>()
                if (captureRunning) {
                    rebuilt.add { service.disableCapture() }
                }
                for (handler in cameraEventHandlers) {
                    rebuilt.add { service.removeCameraEventHandler(handler) }
                }
                for (key in frameObservers.keys) {
                    rebuilt.add { service.removeFrameObserver(key) }
                }
                rebuilt.add { service.stopPreview() }
                rebuilt.add { service.stopCapture() }
                rebuilt.add { service.release() }
                releaseActions = rebuilt
                cameraEventHandlers.clear()
                frameObservers.clear()
                previewViews.clear()
                frameProcessor = null
                rebuilt
            }
            releaseOperations = actions.toList()
        }
        // Waits for an in-flight configuration whether it succeeds or fails.
        val configBoundary: CompletableFuture<Unit> =
            configToWait?.handle { _, _ -> }
                ?: CompletableFuture.completedFuture(Unit)
        // allOf over an empty snapshot completes immediately. The handle below makes failures of
        // the waited operations not matter.
        val operationBoundary =
            CompletableFuture.allOf(*operationsToWait.toTypedArray())
        CompletableFuture.allOf(configBoundary, operationBoundary.handle { _, _ -> })
            .whenComplete { _, _ ->
                releaseOperations.forEach { action -> runCatching { action() } }
                completion.complete(Unit)
            }
        // Logged when release is called, usually before the cleanup actions have run.
        logger.info(
            "implementation=CAMERA_MODULE operation=release state=${service.getState().value} " +
                "facing=${configSnapshot.isFrontCamera} " +
                "logicalSize=${configSnapshot.width}x${configSnapshot.height} " +
                "fps=${configSnapshot.fps} orientation=${configSnapshot.orientation}"
        )
        return completion.thenApply { Unit }
    }
}
