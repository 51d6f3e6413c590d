/*
 * Bridges a camera source to callers that expect integer result codes: it binds preview views,
 * starts and stops preview, switches cameras, captures frames and shuts everything down, turning
 * CameraResult failures and future exceptions into codes such as -2, -5 or -1. There are two
 * modes: with a PreviewSessionFactory each bound view gets its own ReleasableSession whose ready
 * and release futures are tracked, and without one the view goes straight to
 * cameraSource.setPreviewView. previewLock guards view, session, generation and pending-release
 * state, while switchLock guards the single active SwitchRequest. Rebinds, stops and releaseAll
 * bump generation counters so that late frame captures and start completions from an older preview
 * are discarded. releaseAll sets closing, after which most entry points return -2.
 */
package com.yy.yycampro.home.impl.camera

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess

import unnamed.PreviewListener
import unnamed.CameraApi
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CameraCaptureParameters
import unnamed.CameraEventHandler
import com.yy.yycampro.home.impl.camera.CameraEventListener
import unnamed.CameraParameterSnapshot
import unnamed.CameraProcessInput
import unnamed.CameraResult
import unnamed.CoroutineScopes
import unnamed.FrameProcessor
import unnamed.CameraFrameProcessor
import unnamed.CameraProcessorCallbackResult
import unnamed.ReleasableSession

/**
 * new/old Thunder SDK 之间的统一管理。
 *
 * - 保持外部调用起始结果码语义，同时在内部将新架构失败映射为旧 SDK 的结果码。
 * - 通过 bindPreview 将 preview view 下发给新相机会话。
 */
class LegacyThunderCameraAdapter(
    internal val cameraSource: CameraApi,
    internal val listener: CameraEventHandler,
    internal val paramsValidator: (Int, Int, Int, Int) -> Int?,
    internal val cameraEventCallback: (Int) -> Unit,
    internal val cameraErrorCallback: (Int) -> Unit,
    internal val startPreviewCallback: (
        CameraCaptureConfig,
        () -> Int,
        () -> Int,
    ) -> CompletableFuture<*>,
    internal val prepareCallback: () -> CompletableFuture<*>?,
    internal val previewProvider: PreviewSessionFactory? = null,
    internal val settingsReader: (String, Int) -> Int = { _, default -> default },
    internal val frontSwitchCallback: (Boolean) -> Unit = {},
    internal val onPreviewStateChanged: (Boolean) -> Unit = {},
    internal val releaseCallback: () -> Unit,
    internal val mirrorEnabled: Boolean,
    internal val sizeChangeCallback: (Int, Int) -> Unit = { _, _ -> },
    internal val onCaptureChanged: (CameraCaptureFormat) -> Unit = {},
) {

    // Listeners told of attach and detach by onListenerChanged; releaseAll clears the list, and
    // copy-on-write lets onListenerChanged iterate it without a lock.
    internal val previewListeners = CopyOnWriteArrayList<PreviewListener>()

    // Supported fps per resolution for the back camera, filled by checkVideoSizeSupport; each
    // supported pair is stored in both this map and its inverse, and LinkedHashMap keeps the
    // VideoResolution.entries probe order.
    internal val backFpsByResolution = LinkedHashMap<VideoResolution, MutableList<VideoFPS>>()

    // Inverse of backFpsByResolution: for each fps, the resolutions that support it, in resolution
    // probe order.
    internal val backResolutionsByFps = LinkedHashMap<VideoFPS, MutableList<VideoResolution>>()

    // Front-camera counterpart of backFpsByResolution, chosen when cameraSource.isFrontCamera is
    // true at probe time.
    internal val frontFpsByResolution = LinkedHashMap<VideoResolution, MutableList<VideoFPS>>()

    internal val frontResolutionsByFps = LinkedHashMap<VideoFPS, MutableList<VideoResolution>>()

    // Last view handed out or bound; getPreviewView returns it instead of creating another, and
    // unbinding or releaseAll sets it to null.
    internal var previewView: View? = null

    // Guards previewView, currentSource, currentView, generation, the two pending lists,
    // pendingStopFuture and releaseFuture.
    internal val previewLock = Any()

    // Session created for currentView in factory mode; a replaced session is moved into the
    // pending lists and released after the lock is left.
    internal var currentSource: ReleasableSession? = null

    internal var currentView: View? = null

    // Release futures still outstanding, for replaced sessions and for the legacy view detach;
    // releaseAll waits on all of them, and registerSource prunes successfully finished entries.
    internal val pendingStopList = ArrayList<CompletableFuture<Unit>>()

    // Each session paired with its release future, kept so that releaseAll can find a failed
    // release and run it again.
    internal val pendingSourceList = ArrayList<Pair<ReleasableSession, CompletableFuture<Unit>>>()

    // Legacy-mode future for detaching the view through setPreviewView(null); a later releaseAll
    // reuses it unless it failed.
    internal var pendingStopFuture: CompletableFuture<Unit>? = null

    // Becomes true only after removeCameraEventHandler succeeds, so a repeated releaseAll skips
    // removal, but a failed removal is retried.
    internal var handlerRemoved = false

    // Set by releaseAll and never cleared; volatile because setCaptureOrientation,
    // setVideoCaptureParameters and submitStopPreview read it without previewLock.
    @Volatile
    internal var closing = false

    // Binding generation, bumped under previewLock on each rebind, unbind and release;
    // completeFrame compares against it to drop captures that belong to an earlier view.
    internal var generation = 0L

    // Aggregate future of the first releaseAll; handed out again unless it completed
    // exceptionally, in which case release is attempted again.
    internal var releaseFuture: CompletableFuture<Unit>? = null

    // Guards activeSwitch and each SwitchRequest's completed flag.
    internal val switchLock = Any()

    // The one switch in progress; while it is non-null, switchCamera returns -5 and isSwitching
    // reports true.
    internal var activeSwitch: SwitchRequest? = null

    // Start/stop generation, separate from generation: submitStopPreview and releaseAll increment
    // it, so a startPreview that completes afterwards does not call onListenerChanged(true).
    internal val generationCounter = AtomicLong()

    // Side recorded by submitStopPreview in factory mode, read by buildCaptureConfig while the
    // camera is closed; null falls back to front.
    @Volatile
    internal var cachedFrontCamera: Boolean? = null

    // Each non-null field replaces the stored resolution, the stored fps or the default bitrate of
    // 4000 in buildCaptureConfig.
    @Volatile
    internal var configOverride: CameraCaptureParameters? = null

    // finishSwitch reports this size as the new capture format only when its isFrontCamera matches
    // the side the switch reached.
    @Volatile
    internal var lastSizeRange: CameraParameterSnapshot? = null

    internal val eventHandler = CameraEventListener(this)

    init {
        // Registration happens at construction and is undone only by releaseAll.
        cameraSource.addCameraEventHandler(eventHandler)
    }

    // Carries the nonzero code from clearing the preview view (setPreviewView(null)) inside a
    // failed future, so that mapFailureCode can return it unchanged.
    class PreviewPreparationException(
        val resultCode: Int,
    ) : IllegalStateException("相机预览启动准备失败: $resultCode")

    // Attaches view and returns a code: -2 once closing, otherwise 0 or a mapped failure. Without
    // a factory the view goes to setPreviewView, and generation advances when the view changes or
    // force is set. With a factory, an unchanged view whose session is healthy is reused, a null
    // view unbinds, and any other case creates a new session. The replaced session is registered
    // inside the lock, but its releaseAsync is called only after the lock is left.
    fun bindPreview(view: View?, force: Boolean): Int {
        val provider = previewProvider
        return if (provider == null) synchronized(previewLock) {
            if (closing) return -2
            if (force || previewView !== view) generation += 1L
            previewView = view
            cameraSource.setPreviewView(view).toResultCode()
        } else {
            var pending: Pair<ReleasableSession, CompletableFuture<Unit>>? = null
            val result = synchronized(previewLock) {
                if (closing) return -2
                val old = currentSource
                // Reuse needs the same view instance and a ready future that has not failed; a
                // ready future that is still pending reports 0 through awaitResultCode.
                if (!force && old != null && currentView === view && !old.getReady().isCompletedExceptionally) {
                    return old.getReady().awaitResultCode()
                }
                // Unbinding still advances generation, so frame captures in flight for the old
                // view are cancelled; it returns 0 without touching the factory.
                if (view == null) {
                    generation += 1L
                    currentSource = null
                    currentView = null
                    previewView = null
                    pending = old?.registerSource()
                    0
                } else when (val created = provider.createSession(view)) {
                    is CameraResult.Failure -> created.toResultCode()
                    is CameraResult.Success -> {
                        // generation moves only once a session exists; on a Failure the previous
                        // session and view stay bound and untouched.
                        generation += 1L
                        val session = created.value
                        currentSource = session
                        currentView = view
                        previewView = view
                        pending = old?.registerSource()
                        // Reflects session.ready only if it has already completed; a ready future
                        // that is still pending gives 0.
                        session.getReady().awaitResultCode()
                    }
                }
            }
            // The replaced session's release starts here, outside previewLock.
            pending?.attachSourceFuture()
            result
        }
    }

    // Drops a switch that has not reached finishSwitch; a completed request is left for
    // finishSwitch's finally block to clear.
    fun clearPendingSwitch() = synchronized(switchLock) {
        if (activeSwitch?.completed != true) activeSwitch = null
    }

    // Resolution comes from SP_VIDEO_RESOLUTION (with -1 passed to fromValue as the default) and
    // fps from getVideoFps, and configOverride replaces each field separately. Example: an
    // override with width 1280 and all other fields null keeps the stored height and fps and uses
    // bitrate 4000.
    fun buildCaptureConfig(): CameraCaptureConfig {
        val resolution = VideoResolution.findByValue(settingsReader("SP_VIDEO_RESOLUTION", -1))
        val fps = getVideoFps()
        val override = configOverride
        val width = override?.width ?: resolution.w
        val height = override?.height ?: resolution.h
        val frameRate = override?.fps ?: fps.value
        val bitrate = override?.bitrate ?: 4000
        // An open camera reports its real side; otherwise the side cached at the last stop is
        // used, or front when none was cached.
        val frontCamera = if (cameraSource.isCameraOpen()) {
            cameraSource.isFrontCamera()
        } else {
            cachedFrontCamera ?: true
        }
        return CameraCaptureConfig(
            width,
            height,
            frameRate,
            bitrate,
            frontCamera,
            orientation = cameraSource.getCaptureOrientation(),
        )
    }

    // Probes every resolution and fps pair for the current side on a background coroutine and
    // records each supported pair in both maps of that side.
    fun checkVideoSizeSupport() {
        CoroutineScopes.background.launch {
            val frontCamera = cameraSource.isFrontCamera()
            val fpsByResolution = if (frontCamera) frontFpsByResolution else backFpsByResolution
            val resolutionsByFps = if (frontCamera) frontResolutionsByFps else backResolutionsByFps
            // A side is probed only once: a non-empty map means its results are already stored.
            if (fpsByResolution.isNotEmpty()) return@launch
            for (resolution in VideoResolution.entries) {
                for (fps in VideoFPS.entries) {
                    val format = CameraCaptureFormat(resolution.w, resolution.h, fps.value)
                    if (cameraSource.isCaptureFormatSupported(format)) {
                        fpsByResolution.getOrPut(resolution) { ArrayList() }.add(fps)
                        resolutionsByFps.getOrPut(fps) { ArrayList() }.add(resolution)
                    }
                }
            }
        }
    }

    // The setting falls back to VideoFPS.DEFAULT's value, so an unset key resolves through
    // fromValue to that fps.
    fun getVideoFps(): VideoFPS =
        VideoFPS.fromValue(settingsReader("SP_VIDEO_FPS", VideoFPS.DEFAULT.value))

    // Returns a future for the current preview frame. It fails with CANCELLED when the adapter is
    // closing or the binding changes before the capture finishes, and with PREVIEW_UNAVAILABLE in
    // factory mode when no session is bound. generation and session are read together under
    // previewLock, and the capture runs outside it.
    fun getCurrentFrameAsync(): CompletableFuture<Bitmap?> {
        val future = CompletableFuture<Bitmap?>()
        val (requestGeneration, session) = synchronized(previewLock) {
            if (closing) {
                future.completeExceptionally(
                    VideoSessionException(VideoFailureReason.CANCELLED, "截图所属预览已退出"),
                )
                return future
            }
            generation to currentSource
        }
        // Legacy mode captures directly from cameraSource on the common pool through supplyAsync.
        if (previewProvider == null) {
            CompletableFuture.supplyAsync { cameraSource.takeSnapshot() }
                .whenComplete { bitmap, error -> completeFrame(requestGeneration, future, bitmap, error) }
            return future
        }
        if (session == null) {
            future.completeExceptionally(
                VideoSessionException(VideoFailureReason.PREVIEW_UNAVAILABLE, "当前没有可截图的预览绑定"),
            )
            return future
        }
        // Waits for the session to become ready first; a failed ready future completes the frame
        // future with that error and skips the capture.
        session.getReady().whenComplete { _, error ->
            if (error != null) {
                completeFrame(requestGeneration, future, null, error)
            } else {
                session.captureBoundWindowUnsupported()
                    .whenComplete { bitmap, captureError ->
                        completeFrame(requestGeneration, future, bitmap as Bitmap?, captureError)
                    }
            }
        }
        return future
    }

    // Returns the bound or cached view, or creates one on first use from the factory, or from
    // cameraSource when there is no factory; throws once closing, and startPreview turns that into
    // a code.
    fun getPreviewView(context: Context): View = synchronized(previewLock) {
        if (closing) throw IllegalStateException("相机适配器正在退出")
        previewView ?: (previewProvider?.createPreviewView(context)
            ?: cameraSource.createPreviewView(context)).also { previewView = it }
    }

    // Same index order as setCaptureOrientation's mapping, so the values 0 to 3 round-trip.
    fun getOrientationIndex(): Int {
        return when (cameraSource.getCaptureOrientation()) {
            CameraCaptureOrientation.PORTRAIT -> 0
            CameraCaptureOrientation.LANDSCAPE -> 1
            CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN -> 2
            CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN -> 3
        }
    }

    // True while this adapter holds an unfinished switch request or the camera itself reports that
    // it is switching.
    fun isSwitching(): Boolean {
        val local = synchronized(switchLock) { activeSwitch != null }
        return local || cameraSource.isCameraSwitching()
    }

    // Calls every listener with the flag, then onPreviewStateChanged with the same value.
    fun onListenerChanged(attached: Boolean) {
        for (previewListener in previewListeners) {
            if (attached) previewListener.onStartPreview() else previewListener.onStopPreview()
        }
        onPreviewStateChanged(attached)
    }

    // Shuts the adapter down and returns a future that completes when all session releases, the
    // legacy view detach and the handler removal have finished. Under previewLock it sets closing,
    // bumps both generations, drops the switch and listeners, and queues the current session plus
    // any session whose earlier release failed. Calls into other code happen after the lock is
    // left. A later call returns the first future unless that future failed, and then only the
    // failed parts are retried.
    fun releaseAll(): CompletableFuture<Unit> {
        val sourcesToRelease = ArrayList<Pair<ReleasableSession, CompletableFuture<Unit>>>()
        // A one-slot array lets code inside the synchronized block pass out the newly made legacy
        // detach future.
        val pendingViewRelease = arrayOf<CompletableFuture<Unit>?>(null)
        val viewRelease = CompletableFuture<Unit>()
        val future = synchronized(previewLock) {
            // Repeated calls share an earlier release that has not failed, including one that is
            // still running.
            releaseFuture?.takeUnless { it.isCompletedExceptionally }?.let { return it.thenApply { result -> result } }
            closing = true
            generation += 1L
            generationCounter.incrementAndGet()
            clearPendingSwitch()
            previewListeners.clear()
            currentSource?.let { sourcesToRelease += it.registerSource() }
            currentSource = null
            currentView = null
            previewView = null
            // 释放失败的会话重新登记并再次释放
            pendingSourceList.filter { it.second.isCompletedExceptionally }.forEach { failed ->
                pendingStopList.remove(failed.second)
                pendingSourceList.remove(failed)
                sourcesToRelease += failed.first.registerSource()
            }
            if (previewProvider == null) {
                val previous = pendingStopFuture
                // A new detach future is made when none exists or the previous one failed; a
                // pending or successful one is kept.
                if (previous?.isCompletedExceptionally != false) {
                    previous?.let { pendingStopList.remove(it) }
                    CompletableFuture<Unit>().also {
                        pendingStopList += it
                        pendingViewRelease[0] = it
                        pendingStopFuture = it
                    }
                }
            }
            (pendingStopList + viewRelease).toTypedArray().let {
                CompletableFuture.allOf(*it).thenApply { }
            }.also { releaseFuture = it }
        }
        runCatching {
            // If removal throws, handlerRemoved stays false, so the next call tries again.
            if (!handlerRemoved) {
                cameraSource.removeCameraEventHandler(eventHandler)
                handlerRemoved = true
            }
            viewRelease.complete(Unit)
        }.onFailure { error ->
            viewRelease.completeExceptionally(error)
            runCatching { KLog.w(TAG, "移除旧相机事件监听失败，保留重试责任", error) }
        }
        // Starts each queued session release; each one completes its own future in
        // pendingStopList.
        sourcesToRelease.forEach { it.attachSourceFuture() }
        pendingViewRelease[0]?.let { pending ->
            runCatching {
                // Any result that is not a Failure counts as a successful detach.
                when (val result = cameraSource.setPreviewView(null)) {
                    is CameraResult.Failure -> pending.completeExceptionally(
                        IllegalStateException("Thunder 窗口退出失败: $result"),
                    )
                    else -> pending.complete(Unit)
                }
            }.onFailure { pending.completeExceptionally(it) }
        }
        // thenApply gives callers a dependent future, so completing it cannot complete
        // releaseFuture itself.
        return future.thenApply { it }
    }

    // Maps 1, 2 and 3 to the three non-portrait orientations; every other value, including
    // negatives, becomes PORTRAIT.
    fun setCaptureOrientation(orientation: Int): Int {
        if (closing) return -2
        return cameraSource.setCaptureOrientation(
            when (orientation) {
                1 -> CameraCaptureOrientation.LANDSCAPE
                2 -> CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN
                3 -> CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN
                else -> CameraCaptureOrientation.PORTRAIT
            },
        ).toResultCode()
    }

    // Validates the encoder parameters, then applies the capture format and returns a code. In
    // factory mode a session in STARTING, RUNNING, SWITCHING or STOPPING rejects the change with
    // -5. A null from paramsValidator counts as -1, and any nonzero validator code returns before
    // the camera is touched.
    fun setVideoCaptureParameters(
        width: Int,
        height: Int,
        fps: Int,
        bitrate: Int,
    ): Int {
        if (closing) return -2
        if (previewProvider != null && cameraSource.sourceState.value.state in setOf(
                VideoSessionState.STARTING,
                VideoSessionState.RUNNING,
                VideoSessionState.SWITCHING,
                VideoSessionState.STOPPING,
            )) return -5
        val encoderResult = paramsValidator(width, height, fps, bitrate) ?: -1
        if (encoderResult != 0) return encoderResult

        val cameraResult = cameraSource.setCaptureFormat(CameraCaptureFormat(width, height, fps)).toResultCode()

        KLog.i(
            TAG,
            "setVideoCaptureParameters logical=${width}x${height} fps=$fps bitrate=$bitrate cameraResult=$cameraResult encoderResult=$encoderResult",
        )
        // encoderResult is always 0 here, so the result equals cameraResult.
        return arrayOf(cameraResult, encoderResult).firstNonZero()
    }

    // Stops through the autostart path, where listener detach runs on a background coroutine, and
    // exposes only the final future, whose value is the Int stop code.
    fun stopPreviewAsync(): CompletableFuture<Int> = submitStopPreview(true).future.thenApply { it as Int }

    // Claims the single switch slot, runs switchAction and returns its code; it returns -2 when
    // closing and -5 when another switch is active. If the camera has already settled on the
    // requested side, finishSwitch runs at once; if it is still switching, or is open and idle on
    // the other side, the request stays in activeSwitch. A nonzero code, an exception or a closed
    // camera clears the request.
    fun switchCamera(isFront: Boolean, restorePreview: Boolean, switchAction: () -> Int): Int {
        // currentFront records the side in use before the switch starts.
        val request = SwitchRequest(isFront, cameraSource.isFrontCamera(), restorePreview)
        synchronized(switchLock) {
            if (closing) return -2
            if (activeSwitch != null) return -5
            activeSwitch = request
        }
        try {
            val result = switchAction()
            when {
                result != 0 -> request.clearSwitch()
                !cameraSource.isCameraSwitching() -> when {
                    !cameraSource.isCameraOpen() -> request.clearSwitch()
                    cameraSource.isFrontCamera() == isFront -> request.finishSwitch(isFront)
                }
            }
            return result
        } catch (t: Throwable) {
            request.clearSwitch()
            throw t
        }
    }

    // Binds the preview view, builds the capture config and passes it to startPreviewCallback with
    // two actions that apply the format and start the camera preview, recording their codes for
    // the log. Returns the code known now plus a future with the final code. Listeners are
    // attached once: immediately when supportAutoStart is false and the start has already
    // succeeded, or on completion when it is true, each time only if no stop or release has bumped
    // generationCounter.
    fun startPreview(
        context: Context,
        supportAutoStart: Boolean,
        restorePreview: Boolean,
    ): StartResult {
        // Read before any work, so a stop or release during the start is detected.
        val requestGeneration = generationCounter.get()
        val bind = try {
            bindPreview(getPreviewView(context), false)
        } catch (t: Throwable) {
            val code = t.logAndMapFailure()
            return StartResult(code, CompletableFuture.completedFuture(code))
        }
        if (bind != 0) {
            return StartResult(bind, CompletableFuture.completedFuture(bind))
        }
        val config = try {
            buildCaptureConfig()
        } catch (t: Throwable) {
            val code = t.logAndMapFailure()
            return StartResult(code, CompletableFuture.completedFuture(code))
        }
        var previewResult: Int? = null
        var formatResult: Int? = null
        val applyCaptureFormat: () -> Int = {
            cameraSource.setCaptureFormat(CameraCaptureFormat(config.width, config.height, config.fps))
                .toResultCode()
                .also { formatResult = it }
        }
        val startCameraPreview: () -> Int = {
            cameraSource.startPreview().toResultCode().also { previewResult = it }
        }
        val future = CompletableFuture<Int>()
        val captureFuture: CompletableFuture<*> = try {
            startPreviewCallback(config, applyCaptureFormat, startCameraPreview)
        } catch (t: Throwable) {
            CompletableFuture<Any?>().apply { completeExceptionally(t) }
        }
        // A callback future that is still pending yields 0 here; its real outcome arrives only
        // through the returned future.
        val captureResult = captureFuture.awaitResultCode()
        captureFuture.whenComplete { _, error ->
            val code = error?.logAndMapFailure() ?: 0
            if (supportAutoStart && code == 0 && generationCounter.get() == requestGeneration) {
                onListenerChanged(true)
            }
            future.complete(code)
        }
        // A pending start also gives captureResult 0, so without autostart the listeners are
        // attached before the start has finished.
        if (!supportAutoStart && captureResult == 0 && generationCounter.get() == requestGeneration) {
            onListenerChanged(true)
        }
        KLog.i(
            TAG,
            "startPreview bind=$bind preview=$previewResult capture=$captureResult format=$formatResult",
        )
        return StartResult(captureResult, future)
    }

    // Stops the preview, runs prepareCallback (or clears the view cache when it returns null) and
    // detaches listeners. The synchronous code is the first nonzero of the stop, prepare and
    // snapshot codes. The future completes with the stop code once preparation has settled,
    // whether it succeeded or failed, and listeners have been detached.
    fun submitStopPreview(supportAutoStart: Boolean): StartResult {
        if (closing) {
            return StartResult(-2, CompletableFuture.completedFuture(-2))
        }
        // In factory mode the current side is saved before stopping for buildCaptureConfig; a
        // failure while reading it is ignored.
        if (previewProvider != null) runCatching { if (cameraSource.isCameraOpen()) cachedFrontCamera = cameraSource.isFrontCamera() }
        // Makes pending startPreview completions stale, so they do not attach listeners again.
        generationCounter.incrementAndGet()
        clearPendingSwitch()
        val stopResult = try {
            cameraSource.stopPreview().toResultCode()
        } catch (t: Throwable) {
            t.logAndMapFailure()
        }
        val wrappedFuture = CompletableFuture<Any?>()
        val future: CompletableFuture<*> = try {
            prepareCallback() ?: run {
                // In the fallback, a failed view clear becomes a PreviewPreparationException so
                // its code reaches mapFailureCode unchanged.
                val clearResult = cameraSource.setPreviewView(null).toResultCode()
                if (clearResult == 0) CompletableFuture.completedFuture(Unit)
                else CompletableFuture<Unit>().apply { completeExceptionally(PreviewPreparationException(clearResult)) }
            }
        } catch (t: Throwable) {
            CompletableFuture<Any?>().apply { completeExceptionally(t) }
        }
        val prepareResult = future.awaitResultCode()
        val snapshotFuture = CompletableFuture<Int>()
        val snapshotRunnable = Runnable {
            onListenerChanged(false)
            snapshotFuture.complete(0)
        }
        // snapshotFuture only ever completes with 0, so its slot in the codes below is always 0,
        // whether the detach has run yet or not.
        if (supportAutoStart) CoroutineScopes.background.launch { snapshotRunnable.run() } else snapshotRunnable.run()
        // handle absorbs a preparation failure after clearing any pending switch, so the combined
        // future still yields stopResult.
        val completion = future.handle { _, _ -> clearPendingSwitch() }.thenCombine(snapshotFuture) { _, _ -> stopResult }
        completion.whenComplete { result, throwable -> if (throwable == null) wrappedFuture.complete(result) else wrappedFuture.completeExceptionally(throwable) }
        val codes = arrayOf(stopResult, prepareResult, snapshotFuture.getNow(0))
        return StartResult(codes.firstNonZero(), wrappedFuture)
    }

    // Delivers a capture result under previewLock, replacing success or error with CANCELLED when
    // closing or when the generation has changed. A bitmap that is not delivered, because of a
    // failure or because the future was already complete, is recycled so it is not left
    // unreferenced.
    private fun completeFrame(
        requestGeneration: Long,
        future: CompletableFuture<Bitmap?>,
        bitmap: Bitmap?,
        error: Throwable?,
    ) {
        synchronized(previewLock) {
            var failure = error
            if (closing || requestGeneration != generation) {
                failure = VideoSessionException(VideoFailureReason.CANCELLED, "截图所属窗口已失效")
            }
            if (failure != null) {
                bitmap?.recycle()
                future.completeExceptionally(failure)
            } else if (!future.complete(bitmap) && bitmap != null) {
                bitmap.recycle()
            }
        }
    }

    // Only the request that holds the slot can clear it, and a completed request is left for
    // finishSwitch to release.
    internal fun SwitchRequest.clearSwitch() = synchronized(switchLock) {
        if (activeSwitch === this && !completed) activeSwitch = null
    }

    // Marks the request complete under switchLock, then outside it calls the front-switch
    // callback, reports the capture format and notifies the listener; the finally block frees the
    // slot even if a callback throws. Returns early if the request is no longer active, is already
    // completed, or the adapter is closing.
    internal fun SwitchRequest.finishSwitch(resultIsFront: Boolean) {
        synchronized(switchLock) {
            if (activeSwitch !== this || completed || closing) return
            completed = true
        }
        try {
            if (restorePreview) frontSwitchCallback(resultIsFront)
            // The shorter edge becomes the width: for example, a 1920x1080 snapshot is reported as
            // CameraCaptureFormat(1080, 1920, fps).
            if (restorePreview && resultIsFront == targetFront) lastSizeRange?.takeIf { it.isFrontCamera == resultIsFront }
                ?.let { onCaptureChanged(CameraCaptureFormat(minOf(it.width, it.height), maxOf(it.width, it.height), it.fps)) }
            KLog.i(TAG, "switch result targetFront=$targetFront actualFront=$resultIsFront")
            listener.notifySwitchCamera(resultIsFront)
        } finally {
            synchronized(switchLock) {
                if (activeSwitch === this) activeSwitch = null
            }
        }
    }

    // Unwraps nested CompletionException layers down to the first real cause before logging and
    // mapping it.
    private fun Throwable.logAndMapFailure(): Int {
        var root = this
        while (root is CompletionException && root.cause != null) {
            root = root.cause!!
        }
        KLog.w(TAG, "camera capture lifecycle failed type=${root.javaClass.simpleName} reason=${root.message}", root)
        return root.mapFailureCode()
    }

    // A backend code takes priority over the reason mapping; for example, a Failure with reason
    // BUSY and no backend code maps to -5.
    private fun CameraResult<*>.toResultCode(): Int = when (this) {
        is CameraResult.Success<*> -> 0
        is CameraResult.Failure -> backendCode ?: when (reason) {
            CameraFailureReason.CAMERA_IN_USE, CameraFailureReason.BUSY -> -5
            CameraFailureReason.NOT_INITIALIZED -> -2
            CameraFailureReason.INVALID_ARGUMENT -> -4
            CameraFailureReason.UNSUPPORTED -> -3
            else -> -1
        }
    }

    // Uses the same mapping as toResultCode except that the busy reasons fall through to -1; a
    // success value must be a Number.
    internal fun CameraResult<*>.toFloatResult(): Float = when (this) {
        is CameraResult.Success<*> -> (value as Number).toFloat()
        is CameraResult.Failure -> (backendCode ?: when (reason) {
            CameraFailureReason.NOT_INITIALIZED -> -2
            CameraFailureReason.INVALID_ARGUMENT -> -4
            CameraFailureReason.UNSUPPORTED -> -3
            else -> -1
        }).toFloat()
    }

    // Never blocks: a future that is not done yet gives 0. A done future is joined, and its
    // failure, unwrapped by one CompletionException level, is mapped to a code; a cancellation
    // lands in the Throwable branch.
    private fun CompletableFuture<*>.awaitResultCode(): Int {
        if (!isDone) return 0
        return try {
            join()
            0
        } catch (e: CompletionException) {
            val root = e.cause ?: e
            KLog.w(TAG, "camera capture lifecycle failed type=${root.javaClass.simpleName} reason=${root.message}", root)
            root.mapFailureCode()
        } catch (t: Throwable) {
            KLog.w(TAG, "camera capture lifecycle failed type=${t.javaClass.simpleName} reason=${t.message}", t)
            t.mapFailureCode()
        }
    }

    // Called with previewLock held; it prunes successfully finished entries, keeping failed ones
    // for releaseAll, then records this session with a fresh release future in both lists.
    private fun ReleasableSession.registerSource(): Pair<ReleasableSession, CompletableFuture<Unit>> {
        pendingStopList.removeAll { it.isDone && !it.isCompletedExceptionally }
        pendingSourceList.removeAll { it.second.isDone && !it.second.isCompletedExceptionally }
        return (this to CompletableFuture<Unit>()).also {
            pendingStopList += it.second
            pendingSourceList += it
        }
    }

    // Called outside previewLock; ties the outcome of releaseAsync to the registered future, and a
    // synchronous throw fails that future as well, so releaseAll can retry it.
    private fun Pair<ReleasableSession, CompletableFuture<Unit>>.attachSourceFuture() {
        try {
            first.releaseAsync().whenComplete { _, error ->
                if (error == null) second.complete(Unit) else second.completeExceptionally(error)
            }
        } catch (t: Throwable) {
            second.completeExceptionally(t)
        }
    }

    // A PreviewPreparationException keeps its own code, VideoSessionException reasons map to fixed
    // codes, and anything else gives -1.
    private fun Throwable.mapFailureCode(): Int {
        if (this is PreviewPreparationException) return resultCode
        return when ((this as? VideoSessionException)?.reason) {
            VideoFailureReason.BUSY, VideoFailureReason.STOP_TIMEOUT -> -5
            VideoFailureReason.RELEASED -> -2
            VideoFailureReason.UNSUPPORTED -> -3
            VideoFailureReason.INVALID_FRAME -> -4
            else -> -1
        }
    }

    // Gives 0 only when every entry is 0; for example, [0, -3, -1] gives -3.
    private fun Array<Int>.firstNonZero(): Int = firstOrNull { it != 0 } ?: 0

    // State of one camera switch; completed is written under switchLock by finishSwitch.
    class SwitchRequest(val targetFront: Boolean, val currentFront: Boolean, val restorePreview: Boolean) {

        var completed = false

        var pendingResult: Pair<*, *>? = null
    }

    // resultCode is what was known synchronously, and future carries the final outcome.
    class StartResult(val resultCode: Int, val future: CompletableFuture<*>)

    // Adapts an IAthGPUProcess to FrameProcessor by forwarding each lifecycle call to it.
    class GpuProcessFilter(

        private val gpuProcess: IAthGPUProcess,
    ) : CameraFrameProcessor {

        override fun onInit(textureId: Int, width: Int, height: Int) {
            gpuProcess.onInit(textureId, width, height)
        }

        /**
         * Draws every frame through the GPU process and always reports it as processed, with frame
         * callbacks requested.
         */
        override fun createProcessor(input: CameraProcessInput): CameraProcessorCallbackResult {
            gpuProcess.onDraw(
                input.textureId,
                input.textureBuffer,
                input.yuvData,
                input.frameIndex,
            )
            return CameraProcessorCallbackResult(true, true)
        }

        override fun onDestroy() = gpuProcess.onDestroy()

        override fun onOutputSizeChanged(width: Int, height: Int) =
            gpuProcess.onOutputSizeChanged(width, height)
    }

    companion object {
        private const val TAG = "YYCamera-LegacyAdapter"
    }
}
