/*
 * Adapts a ThunderEngine to the CameraApi interface. Every public call first enters callLock with
 * tryEnter. It then forwards to one engine method, turns the integer status into a CameraResult,
 * and exits the gate in a finally block; once the gate is closed, calls return a NOT_INITIALIZED
 * failure, false, -1 or null instead of reaching the engine. Capture lifecycle lives in
 * captureState, which startPreview, stopPreview, setAutoExposureEnabled and switchCameraTo move
 * between STARTING, RUNNING, STOPPING, STOPPED and ERROR, and which isCapturing reads for
 * captureScheduler. Frames reach callers through the VideoFrameBridge, on which this class
 * registers texture and YUV observers with the engine at most once and keeps the bridge's
 * registration flags in step. releaseAsync marks the service released, stops capture, closes the
 * gate and completes only after the engine reports the camera closed.
 */
package com.yy.yycampro.home.impl.camera

import android.content.Context
import android.graphics.PointF
import android.util.Size
import android.graphics.Bitmap
import android.view.View
import com.pelmezo.livesdk.ThunderCameraCaptureParameters
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.ThunderVideoCanvas
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.FrameStage
import com.yy.yycampro.home.impl.thunder.texture.CaptureFrameObserver
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridgeObserver
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import tv.athena.klog.api.KLog
import unnamed.AsyncReleasable
import unnamed.CameraApi
import unnamed.CameraCallbackAdapter
import unnamed.CameraCaptureFormat
import unnamed.CameraEventHandler
import unnamed.CameraEventListener
import unnamed.CameraResult
import unnamed.CameraValueRange
import unnamed.Cancelable
import unnamed.CoalescingRunner
import unnamed.FrameListener3
import unnamed.FrameObserverOptions
import unnamed.CameraFrameProcessor
import unnamed.HandlerScheduler
import unnamed.ReleasableGate
import unnamed.ViewCallbacks
import unnamed.YuvFrameObserver

/**
 * The context is only used to take its application context. The engine, event source and frame
 * bridge are passed in by the caller rather than built here, so several methods act directly on
 * state held by textureSource.
 */
class ThunderCameraService(
    context: Context,
    internal val engine: ThunderEngine,
    private val eventSource: CameraEventHandler,
    private val textureSource: VideoFrameBridge,
) : CameraApi, AsyncReleasable {

    /**
     * RESULT_OK is the only engine status toResult treats as success. The two MIRROR values are
     * the codes sent for enabled and disabled mirroring, and PREVIEW_FIT_CENTER is the code sent
     * for FIT_CENTER scaling.
     */
    companion object {
        private const val TAG = "YYCamera-Thunder"
        private const val RESULT_OK = 0
        private const val MIRROR_AUTO = 0
        private const val MIRROR_DISABLED = 2
        private const val PREVIEW_FIT_CENTER = 1

        /** Static form of [isCapturing] for the callbacks that receive the service. */
        @JvmStatic
        fun isCapturing(service: ThunderCameraService): Boolean = service.isCapturing()
    }

    private val appContext = context.applicationContext
    /**
     * Wraps every engine call. Once releaseAsync has called closeAsync, tryEnter fails, which is
     * why each method has a fallback return. Every successful tryEnter must be paired with exit in
     * a finally block, or the close future would never see the call leave.
     */
    internal val callLock = ReleasableGate()

    /**
     * Copy-on-write lets switchCameraTo iterate the handlers while other threads add or remove
     * them without locking.
     */
    @JvmField internal val eventHandlers = CopyOnWriteArrayList<CameraEventListener>()
    /**
     * Kept in step with textureSource.captureObservers; both lists are added to and removed from
     * together.
     */
    private val frameObservers = CopyOnWriteArrayList<FrameListener3>()
    /**
     * Single source of truth for capture state; isCapturing reads it, so the order in which
     * methods set it matters for captureScheduler.
     */
    @JvmField internal val captureState = MutableStateFlow(CameraCaptureState.IDLE)
    /**
     * Receives the engine through a supplier and asks isCapturing whether a submitted format may
     * be applied now. Formats come from setCaptureFormat. It is invalidated by switchCameraTo and
     * by stopCapture(clearReady = true).
     */
    @JvmField internal val captureScheduler = CoalescingRunner(this::isCapturing, this::applyCaptureFormat)
    @JvmField internal val delayedExecutor = HandlerScheduler()
    /**
     * Incremented on every stopCapture call.
     */
    @JvmField internal val generation = AtomicLong(0)
    /**
     * Reads front/open state from the engine lazily through lambdas. It uses its own
     * HandlerScheduler for the 300 ms switch timeouts, and its pending request and timeout task
     * are only touched under its own monitor.
     */
    @JvmField internal val switchTracker = ThunderCaptureController(
        HandlerScheduler(),
        { front -> engine.isCameraOpen() && engine.isFrontCamera() == front },
        { captureScheduler.runPending(false) },
        SwitchFailureHandler(this),
    )

    private var previewView: ThunderPreviewView? = null
    /**
     * Registered with eventSource in init and removed by releaseAsync; setAutoExposureEnabled
     * restarts its capture timer after capture is re-enabled with a format still queued.
     */
    @JvmField internal val cameraWatchdog = CameraCallbackAdapter(this)
    private val stateView: StateFlow<CameraCaptureState> = captureState.asStateFlow()

    /**
     * Cancelled and cleared by stopCapture.
     */
    @Volatile
    @JvmField internal var pendingTask: Cancelable? = null

    @Volatile
    private var pendingCommands: List<Pair<String, CompletableFuture<*>>> = emptyList()

    /**
     * Reset to false by stopCapture and when capture is re-enabled from a non-running state.
     */
    @Volatile
    @JvmField internal var frameReady = false

    /**
     * Set by setAutoExposureEnabled and cleared by releaseAsync; isCapturing requires it.
     */
    @Volatile
    private var captureEnabled = false

    /**
     * Written inside synchronized(this) in releaseAsync but read without a lock by the other
     * methods, so it is volatile to make the write visible to them.
     */
    @Volatile
    @JvmField internal var released = false
    /**
     * Guarded by synchronized(this); a non-null value means release has already begun.
     */
    private var releaseFuture: CompletableFuture<Unit>? = null

    /**
     * The watchdog is registered before Camera2 capture is requested. A non-OK result from
     * setCamera2Capture is only logged, so construction never fails on it.
     */
    init {
        eventSource.addCameraHandler(cameraWatchdog)
        engine.setCamera2Capture(true).let { result ->
            if (result != RESULT_OK) {
                KLog.w(TAG, "enable Thunder Camera2 capture failed result=$result")
            }
        }
    }

    /**
     * Returns the cached previewView, creating it with the given context on the first call. It
     * throws IllegalStateException through error() when the service is released or the gate is
     * already closed, rather than returning a failure result.
     */
    override fun createPreviewView(context: Context): View {
        if (callLock.tryAcquire()) {
            val view: ThunderPreviewView
            try {
                if (released) error("ThunderCameraService 已释放")
                view = previewView ?: ThunderPreviewView(context).also { previewView = it }
            } finally {
                callLock.release()
            }
            return view
        }
        error("ThunderCameraService 已释放")
    }

    /**
     * Null is accepted: it clears previewView and hands a canvas with a null view to the engine.
     * Any view that is not a ThunderPreviewView fails with INVALID_ARGUMENT before anything
     * changes. The canvas is always built with the fixed values 2 and "0".
     */
    override fun setPreviewView(view: View?): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            if (view != null && view !is ThunderPreviewView) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            previewView = view as? ThunderPreviewView
            return engine.setLocalVideoCanvas(ThunderVideoCanvas(view, 2, "0"))
                .toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Returns false for any zero or negative dimension or fps without asking the engine. Otherwise
     * the answer is the engine's isCameraSupportSize. It does not check released.
     */
    override fun isCaptureFormatSupported(format: CameraCaptureFormat): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return format.width > 0 && format.height > 0 && format.fps > 0 &&
                engine.isCameraSupportSize(format.width, format.height, format.fps)
        } finally {
            callLock.release()
        }
    }

    /**
     * Arguments are checked before released, so a bad format gives INVALID_ARGUMENT while the gate
     * is still open. switchTracker.hasPending() is passed so the scheduler knows a switch is in
     * flight. The log reads isIdle after the submit.
     */
    override fun setCaptureFormat(format: CameraCaptureFormat): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (format.width <= 0 || format.height <= 0 || format.fps <= 0) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            if (released) return notInitializedResult()
            val result = captureScheduler.submit(format, switchTracker.hasPending())
            KLog.i(TAG, "setCaptureFormat requested=${format.width}x${format.height}@${format.fps} " +
                "ready=${captureScheduler.isIdle} result=$result")
            return result.toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Any existing texture observer is unregistered and frameReceived cleared before the processor
     * changes. The observer is then registered again, because CaptureFrameObserver is built with
     * the frameProcessor the bridge holds at that moment. Calling this always ends with a
     * registered observer.
     */
    override fun setFrameProcessor(processor: CameraFrameProcessor?): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            val bridge = textureSource
            if (bridge.captureTextureObserverRegistered) {
                bridge.engine?.registerVideoCaptureTextureFrameObserver(null)
                bridge.captureTextureObserverRegistered = false
                bridge.captureObserverRegistered = false
            }
            bridge.setCameraFrameProcessor(processor)
            if (!bridge.captureTextureObserverRegistered) {
                // Read after setCameraFrameProcessor so the new observer gets the updated
                // processor.
                val frameProcessor = bridge.cameraFrameProcessor
                bridge.engine?.registerVideoCaptureTextureFrameObserver(VideoFrameBridgeObserver(bridge, frameProcessor))
                bridge.captureTextureObserverRegistered = true
            }
            return CameraResult.Success(Unit)
        } finally {
            callLock.release()
        }
    }

    /**
     * Only FrameStage.PROCESSED_2D is accepted; any other stage returns UNSUPPORTED with nothing
     * added. addIfAbsent makes repeated adds of the same observer a no-op. The engine texture
     * observer is registered only if the bridge flag shows none.
     */
    override fun addFrameObserver(
        observer: FrameListener3,
        options: FrameObserverOptions,
    ): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            if (options.stage != FrameStage.PROCESSED_2D) return CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
            frameObservers.addIfAbsent(observer)
            textureSource.captureObservers.addIfAbsent(observer)
            val bridge = textureSource
            if (!bridge.captureTextureObserverRegistered) {
                val frameProcessor = bridge.cameraFrameProcessor
                bridge.engine?.registerVideoCaptureTextureFrameObserver(VideoFrameBridgeObserver(bridge, frameProcessor))
                bridge.captureTextureObserverRegistered = true
            }
            return CameraResult.Success(Unit)
        } finally {
            callLock.release()
        }
    }

    /**
     * Removes the observer from both lists but leaves the engine texture observer registered even
     * when no observers remain. It does not check released.
     */
    override fun removeFrameObserver(observer: FrameListener3) {
        if (!callLock.tryAcquire()) return
        try {
            frameObservers.remove(observer)
            textureSource.captureObservers.remove(observer)
        } finally {
            callLock.release()
        }
    }

    /**
     * The observer is stored on the bridge first. A null observer unregisters the engine YUV
     * observer and clears frameReceived, but only if one was registered. A non-null observer
     * registers only when none is, so swapping observers keeps the existing
     * CaptureYuvFrameObserver, which is built from the bridge alone.
     */
    override fun setYuvFrameObserver(observer: YuvFrameObserver?): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            textureSource.setCameraYuvFrameObserver(observer)
            val bridge = textureSource
            if (observer == null) {
                if (bridge.yuvObserverRegistered) {
                    bridge.engine?.registerVideoCaptureFrameObserver(null)
                    bridge.yuvObserverRegistered = false
                    bridge.captureObserverRegistered = false
                }
            } else if (!bridge.yuvObserverRegistered) {
                bridge.engine?.registerVideoCaptureFrameObserver(CaptureFrameObserver(bridge))
                bridge.yuvObserverRegistered = true
            }
            return CameraResult.Success(Unit)
        } finally {
            callLock.release()
        }
    }

    /**
     * Returns success without touching the engine when the current side already matches, e.g.
     * front = true while the front camera is active.
     */
    override fun selectCamera(front: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return if (isFrontCamera() == front) CameraResult.Success(Unit) else switchCameraTo(front)
        } finally {
            callLock.release()
        }
    }

    /**
     * Fails with NOT_INITIALIZED when the camera is not open; otherwise switches to the opposite
     * of the current side.
     */
    override fun switchCamera(): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (!isCameraOpen()) return notInitializedResult()
            return switchCameraTo(!isFrontCamera())
        } finally {
            callLock.release()
        }
    }

    /**
     * STARTING is published before the engine call. A failure moves the state to ERROR, while
     * success leaves it at STARTING.
     */
    override fun startPreview(): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            captureState.value = CameraCaptureState.STARTING
            return engine.startLocalVideoPreview().toResult().also { result ->
                if (result is CameraResult.Failure) captureState.value = CameraCaptureState.ERROR
            }
        } finally {
            callLock.release()
        }
    }

    /**
     * STOPPING is set first so isCapturing is already false while capture work is cancelled.
     * clearReady = false keeps captureScheduler's queued format for the next start, and any switch
     * in progress is dropped before the engine stops the preview. The final state is STOPPED on
     * success and ERROR otherwise.
     */
    override fun stopPreview(): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            captureState.value = CameraCaptureState.STOPPING
            stopCapture(clearReady = false)
            cancelSwitch()
            return engine.stopLocalVideoPreview().toResult().also { result ->
                captureState.value = if (result is CameraResult.Success) {
                    CameraCaptureState.STOPPED
                } else {
                    CameraCaptureState.ERROR
                }
            }
        } finally {
            callLock.release()
        }
    }

    /**
     * Drives engine.enableLocalVideoCapture. Disabling moves to STOPPING, drops the queued format
     * and cancels any switch. Enabling moves to STARTING only if capture was off or the state is
     * not RUNNING, so enable(true) while already running leaves both the state and frameReady
     * alone.
     */
    override fun setAutoExposureEnabled(enabled: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            if (!enabled) {
                captureEnabled = false
                captureState.value = CameraCaptureState.STOPPING
                stopCapture(clearReady = true)
                cancelSwitch()
            } else {
                if (!captureEnabled || captureState.value != CameraCaptureState.RUNNING) {
                    frameReady = false
                    captureState.value = CameraCaptureState.STARTING
                }
                captureEnabled = true
            }
            // On a failed enable, the optimistic captureEnabled is rolled back and capture work
            // cleared. Any failure sets ERROR, and a successful disable sets STOPPED.
            return engine.enableLocalVideoCapture(enabled).toResult().also { result ->
                if (result is CameraResult.Failure) {
                    if (enabled) {
                        captureEnabled = false
                        stopCapture(clearReady = true)
                    }
                    captureState.value = CameraCaptureState.ERROR
                }
                if (!enabled && result is CameraResult.Success) {
                    captureState.value = CameraCaptureState.STOPPED
                }
                // The watchdog timer is restarted only when the camera is open and the scheduler
                // still has a format waiting to be applied.
                if (enabled && result is CameraResult.Success && engine.isCameraOpen() && !captureScheduler.isIdle) {
                    cameraWatchdog.restartCaptureTimer()
                }
            }
        } finally {
            callLock.release()
        }
    }

    /** The Thunder engine has no face-detection switch. */
    override fun setFaceDetectionEnabled(enabled: Boolean): CameraResult<Unit> =
        CameraResult.Failure(CameraFailureReason.UNSUPPORTED)

    /**
     * Passes enabled straight to the engine's setCameraExposureLocked.
     */
    override fun setFlashEnabled(enabled: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return engine.setCameraExposureLocked(enabled).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Passes locked to the engine's setCameraFocusLocked.
     */
    override fun setExposureLocked(locked: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return engine.setCameraFocusLocked(locked).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Passes enabled to the engine's setCameraAWBLocked.
     */
    override fun setAutoFocusEnabled(enabled: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return engine.setCameraAWBLocked(enabled).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * The range comes from getCurrentCameraInfo, the engine's exposure duration range. A missing
     * range reads as 0..0 and gives UNSUPPORTED. With a range of 0.1..2.0, a value of 3.0 gives
     * INVALID_ARGUMENT, and 1.0 goes to setCameraExposureDuration.
     */
    override fun setExposureCompensation(value: Float): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            val range = getCurrentCameraInfo()
            if (!(range.max > range.min)) return CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
            if (value !in range.min..range.max) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            if (released) return notInitializedResult()
            return engine.setCameraExposureDuration(value).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Returns the engine's maximum zoom factor, or -1 when the gate is closed. setFocusDistance
     * uses it as its upper bound.
     */
    override fun setExposureBias(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraMaxZoomFactor
        } finally {
            callLock.release()
        }
    }

    /**
     * Accepts 0..1 inclusive; NaN also fails the check, since it compares false with both bounds.
     */
    override fun setBrightness(value: Float): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (value !in 0f..1f) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            if (released) return notInitializedResult()
            return engine.setCameraExposureCompensation(value).toResult()
        } finally {
            callLock.release()
        }
    }

    override fun getBrightness(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraExposureCompensation
        } finally {
            callLock.release()
        }
    }

    /**
     * Forwards value to setCameraTemperature without any range check.
     */
    override fun setSharpness(value: Float): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return engine.setCameraTemperature(value).toResult()
        } finally {
            callLock.release()
        }
    }

    override fun getSharpness(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraTemperature
        } finally {
            callLock.release()
        }
    }

    /**
     * UNSUPPORTED unless the engine reports torch support; otherwise the flag goes to
     * setCameraTorchOn.
     */
    override fun setTorchEnabled(enabled: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (!isTorchSupported()) {
                return CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
            }
            if (released) return notInitializedResult()
            return engine.setCameraTorchOn(enabled).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Returns the engine's exposure duration, with -1 as the closed-gate sentinel, as in the other
     * float getters below.
     */
    override fun getMaxExposure(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraExposureDuration
        } finally {
            callLock.release()
        }
    }

    /** The engine's exposure compensation, -1 while the gate is closed. */
    override fun getExposureCompensation(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraExposureCompensation
        } finally {
            callLock.release()
        }
    }

    /** Thunder exposes one exposure offset, so the bias is the same compensation value. */
    override fun getExposureBias(): Float = getExposureCompensation()

    /** The engine's maximum zoom factor, -1 while the gate is closed. */
    override fun getMaxZoomRatio(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraMaxZoomFactor
        } finally {
            callLock.release()
        }
    }

    /** Thunder zoom factors start at 1, the lower bound setFocusDistance also enforces. */
    override fun getMinZoomRatio(): Float = 1f

    /** Whether the engine reports the torch as on; false while the gate is closed. */
    override fun isTorchEnabled(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraTorchOpen
        } finally {
            callLock.release()
        }
    }

    override fun getMinExposure(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraLensPosition
        } finally {
            callLock.release()
        }
    }

    /**
     * Requires isPreviewRunning, which reports the engine's zoom support. Value must lie between 1
     * and setExposureBias(): with a maximum of 8, 0.5 fails and 2.0 is sent on. A non-negative
     * engine return becomes the success value, and a negative one, e.g. -3.0, becomes
     * BACKEND_ERROR with code -3.
     */
    override fun setFocusDistance(value: Float): CameraResult<Float> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            if (!isPreviewRunning()) return CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
            if (value < 1f || value > setExposureBias()) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            return engine.setCameraZoomFactor(value).let { result ->
                if (result >= 0f) CameraResult.Success(result) else CameraResult.Failure(CameraFailureReason.BACKEND_ERROR, result.toInt())
            }
        } finally {
            callLock.release()
        }
    }

    override fun getFocusDistance(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraZoomFactor
        } finally {
            callLock.release()
        }
    }

    override fun getMinFocusDistance(): Float {
        if (!callLock.tryAcquire()) return -1f
        try {
            return engine.cameraExposureISO
        } finally {
            callLock.release()
        }
    }

    /**
     * Converts normalized coordinates into preview pixels. For a 1080x1920 view, x = 0.5 and y =
     * 0.25 become 540 and 480. A missing preview view, or one not yet laid out with zero width or
     * height, gives NOT_INITIALIZED. It requires isHdrEnabled, which reports the engine's focus
     * support.
     */
    override fun setFocusPoint(x: Float, y: Float): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (x !in 0f..1f || y !in 0f..1f) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            if (!isHdrEnabled()) return CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
            val view: View = previewView ?: return notInitializedResult()
            val width = view.width
            val height = view.height
            val surfaceSize = if (width > 0 && height > 0) Size(width, height) else null
            if (surfaceSize == null) return notInitializedResult()
            val point = if (x in 0f..1f && y in 0f..1f) {
                PointF(x * surfaceSize.width, y * surfaceSize.height)
            } else {
                null
            }
            if (point == null) return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            if (released) return notInitializedResult()
            return engine.setCameraFocusPositionInPreview(point.x, point.y).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Passes locked to setCameraFocusAndExposureModeLocked.
     */
    override fun setFocusLocked(locked: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return engine.setCameraFocusAndExposureModeLocked(locked).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Bounded by getCameraInfo, the engine's ISO range, then sent to setCameraExposureISO. An
     * empty range (max not above min) gives UNSUPPORTED, and values outside it give
     * INVALID_ARGUMENT.
     */
    override fun setZoomRatio(ratio: Float): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            val range = getCameraInfo()
            if (!(range.max > range.min)) return CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
            if (ratio !in range.min..range.max) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            if (released) return notInitializedResult()
            return engine.setCameraExposureISO(ratio).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Accepts 0..1 inclusive and forwards it as the lens position.
     */
    override fun setLinearZoom(value: Float): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (value !in 0f..1f) {
                return CameraResult.Failure(CameraFailureReason.INVALID_ARGUMENT)
            }
            if (released) return notInitializedResult()
            return engine.setCameraLensPosition(value).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * False when released or the gate is closed, so callers cannot tell those cases from a rear
     * camera.
     */
    override fun isFrontCamera(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return !released && engine.isFrontCamera()
        } finally {
            callLock.release()
        }
    }

    override fun isCameraOpen(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return !released && engine.isCameraOpen()
        } finally {
            callLock.release()
        }
    }

    /**
     * True while switchTracker holds a switch request that has not been cleared or timed out.
     */
    override fun isCameraSwitching(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return switchTracker.hasPending()
        } finally {
            callLock.release()
        }
    }

    override fun isTorchSupported(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraTorchSupported
        } finally {
            callLock.release()
        }
    }

    /**
     * Reports the engine's zoom support; setFocusDistance relies on it as a precondition.
     */
    override fun isPreviewRunning(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraZoomSupported
        } finally {
            callLock.release()
        }
    }

    override fun isFocusSupported(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraExposurePositionSupported
        } finally {
            callLock.release()
        }
    }

    override fun isFocusLocked(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraFocusAndExposureModeLocked
        } finally {
            callLock.release()
        }
    }

    /**
     * Reports the engine's focus support; setFocusPoint requires it.
     */
    override fun isHdrEnabled(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraFocusSupported
        } finally {
            callLock.release()
        }
    }

    /**
     * Returns whether the engine reports the torch as on.
     */
    override fun isRecording(): Boolean {
        if (!callLock.tryAcquire()) return false
        try {
            return engine.isCameraTorchOpen
        } finally {
            callLock.release()
        }
    }

    /**
     * Null when released or the gate is closed; otherwise whatever the engine's screenshot call
     * returns.
     */
    override fun takeSnapshot(): Bitmap? {
        if (!callLock.tryAcquire()) return null
        try {
            return if (!released) engine.captureLocalScreenShot() else null
        } finally {
            callLock.release()
        }
    }

    /**
     * addIfAbsent keeps each handler once, so it is notified at most once per switch.
     */
    override fun addCameraEventHandler(handler: CameraEventListener) {
        if (!callLock.tryAcquire()) return
        try {
            eventHandlers.addIfAbsent(handler)
        } finally {
            callLock.release()
        }
    }

    override fun removeCameraEventHandler(handler: CameraEventListener) {
        if (!callLock.tryAcquire()) return
        try {
            eventHandlers.remove(handler)
        } finally {
            callLock.release()
        }
    }

    /**
     * (-1, -1) when the gate is closed. A null or short engine array is filled with 0 by toRange,
     * which setExposureCompensation then rejects as UNSUPPORTED.
     */
    override fun getCurrentCameraInfo(): CameraValueRange {
        if (!callLock.tryAcquire()) return CameraValueRange(-1f, -1f)
        try {
            return engine.cameraExposureDurationRange.toRange()
        } finally {
            callLock.release()
        }
    }

    /**
     * Same rules as getCurrentCameraInfo, over the engine's ISO range.
     */
    override fun getCameraInfo(): CameraValueRange {
        if (!callLock.tryAcquire()) return CameraValueRange(-1f, -1f)
        try {
            return engine.cameraExposureISORange.toRange()
        } finally {
            callLock.release()
        }
    }

    /**
     * Maps each orientation to the integer code the engine takes; getCaptureOrientation applies
     * the inverse mapping.
     */
    override fun setCaptureOrientation(orientation: CameraCaptureOrientation): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            if (released) return notInitializedResult()
            return engine.setVideoCaptureOrientation(when (orientation) {
                CameraCaptureOrientation.PORTRAIT -> 0
                CameraCaptureOrientation.LANDSCAPE -> 1
                CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN -> 2
                CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN -> 3
            }).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Any code outside 1..3, as well as a closed gate, reads as PORTRAIT.
     */
    override fun getCaptureOrientation(): CameraCaptureOrientation {
        if (!callLock.tryAcquire()) return CameraCaptureOrientation.PORTRAIT
        try {
            return when (engine.videoCaptureOrientation) {
                1 -> CameraCaptureOrientation.LANDSCAPE
                2 -> CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN
                3 -> CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN
                else -> CameraCaptureOrientation.PORTRAIT
            }
        } finally {
            callLock.release()
        }
    }

    /**
     * Enabled maps to MIRROR_AUTO and disabled to MIRROR_DISABLED.
     */
    override fun setPreviewMirrorEnabled(enabled: Boolean): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        val mirrorMode = if (enabled) MIRROR_AUTO else MIRROR_DISABLED
        try {
            if (released) return notInitializedResult()
            return engine.setLocalVideoMirrorMode(mirrorMode).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Raw pass-through of the engine mirror mode. It returns -2 when released or the gate is
     * closed, and otherwise the engine's status unchanged.
     */
    fun setLocalVideoMirrorMode(mode: Int): Int {
        if (!callLock.tryAcquire()) return -2
        try {
            if (released) return -2
            return engine.setLocalVideoMirrorMode(mode)
        } finally {
            callLock.release()
        }
    }

    /**
     * The mapping runs before the released check; only the engine call is skipped after release.
     */
    override fun setPreviewScaleMode(mode: CameraPreviewScaleMode): CameraResult<Unit> {
        if (!callLock.tryAcquire()) return notInitializedResult()
        try {
            val value = when (mode) {
                CameraPreviewScaleMode.FIT_CENTER -> PREVIEW_FIT_CENTER
                CameraPreviewScaleMode.CENTER_CROP -> 2
                CameraPreviewScaleMode.CENTER -> 3
                CameraPreviewScaleMode.STRETCH -> 0
            }
            if (released) return notInitializedResult()
            return engine.setLocalCanvasScaleMode(value).toResult()
        } finally {
            callLock.release()
        }
    }

    /**
     * Starts release without waiting; the returned future is discarded.
     */
    override fun release() {
        releaseAsync()
    }

    /**
     * The first call sets released and creates releaseFuture under synchronized(this); later calls
     * return a derived copy of it. The watchdog leaves eventSource, and capture work and any
     * pending switch are cleared before the gate closes. Completion waits for the gate, then polls
     * until the engine reports the camera closed. Returning thenApply means callers completing
     * their copy cannot complete the stored future.
     */
    override fun releaseAsync(): CompletableFuture<Unit> {
        val outer = synchronized(this) {
            releaseFuture?.let { existing ->
                return existing.thenApply { Unit }
            }
            released = true
            CompletableFuture<Unit>().also { releaseFuture = it }
        }
        eventSource.removeCameraHandler(cameraWatchdog)
        captureEnabled = false
        stopCapture(clearReady = false)
        cancelSwitch()
        val completion = callLock.closeAsync()
        pendingCommands = listOf("在途相机命令" to completion)
        // whenComplete runs whether the gate future succeeds or fails, so polling starts either
        // way.
        completion.whenComplete { _, _ ->
            // 轮询直到相机真正关闭后再完成释放
            fun checkClosed() {
                try {
                    if (!engine.isCameraOpen()) {
                        outer.complete(Unit)
                        return
                    }
                    delayedExecutor.scheduleTask(20L) { checkClosed() }
                } catch (e: Throwable) {
                    outer.completeExceptionally(e)
                }
            }
            checkClosed()
        }
        return outer.thenApply { Unit }
    }

    /**
     * Action given to captureScheduler: pushes the format to the engine, swapping width and height
     * in landscape, and returns -2 when the call guard is not acquired.
     */
    private fun applyCaptureFormat(format: CameraCaptureFormat): Int {
        if (!callLock.tryAcquire()) return -2
        return try {
            val landscape = getCaptureOrientation() == CameraCaptureOrientation.LANDSCAPE
            // For example, 1280x720 requested in landscape is sent as width 720 and height 1280.
            val captureWidth = if (landscape) format.height else format.width
            val captureHeight = if (landscape) format.width else format.height
            // The flag is cleared before the engine call, so it stays false even if that call
            // throws.
            frameReady = false
            engine.setVideoCaptureParameters(
                ThunderCameraCaptureParameters().apply {
                    captureResolutionWidth = captureWidth
                    captureResolutionHeight = captureHeight
                    captureFrameRate = format.fps
                    // The bitrate is the same for every format; only size and frame rate come from
                    // the argument.
                    encodeBitRate = 4_000
                },
            ).also { result ->
                KLog.i(TAG, "applyCaptureFormat physical=${captureWidth}x$captureHeight@${format.fps} result=$result")
            }
        } finally {
            // Releasing in finally keeps an engine exception from leaving the guard held, which
            // would make every later call return -2.
            callLock.release()
        }
    }

    private fun notInitializedResult(): CameraResult.Failure =
        CameraResult.Failure(CameraFailureReason.NOT_INITIALIZED)

    /**
     * Maps RESULT_OK to Success. Any other status, e.g. -5, becomes Failure(BACKEND_ERROR, -5).
     */
    private fun Int.toResult(): CameraResult<Unit> =
        if (this == RESULT_OK) {
            CameraResult.Success(Unit)
        } else {
            CameraResult.Failure(CameraFailureReason.BACKEND_ERROR, this)
        }

    /**
     * Missing entries become 0. A null array gives (0, 0), and [1.5] gives (1.5, 0); callers treat
     * both as UNSUPPORTED because max is not above min.
     */
    private fun FloatArray?.toRange(): CameraValueRange =
        CameraValueRange(this?.getOrNull(0) ?: 0f, this?.getOrNull(1) ?: 0f)

    /**
     * Invalidates the queued capture format, then notes under the scheduler's monitor whether one
     * is still pending. The switch is registered with a new sequence number and a 300 ms timeout,
     * and the previous timeout is cancelled so only the latest request can expire. Handlers are
     * notified before the engine call. If the engine rejects the switch, the request is cleared
     * and the state falls back to RUNNING or ERROR.
     */
    private fun switchCameraTo(front: Boolean): CameraResult<Unit> {
        captureScheduler.invalidate()
        val tracker = switchTracker
        val scheduler = captureScheduler
        val hasPendingFormat = synchronized(scheduler) { scheduler.pending }
        // 登记切换请求并挂超时检查
        synchronized(tracker) {
            tracker.retryHandle?.cancel()
            val request = ThunderCaptureController.ReconfigureRequest(front, hasPendingFormat, ++tracker.switchSequence, 0L)
            tracker.pending = request
            tracker.retryHandle = tracker.scheduler.scheduleTask(300L) { SwitchRetryTask(tracker, request, 300L).invoke() }
        }
        captureState.value = CameraCaptureState.STARTING
        eventHandlers.forEach { it.onCameraSwitchEvent(front) }
        val result = engine.switchFrontCamera(front)
        if (result != RESULT_OK) {
            cancelSwitch()
            captureState.value = if (isCameraOpen()) {
                CameraCaptureState.RUNNING
            } else {
                CameraCaptureState.ERROR
            }
        }
        return result.toResult()
    }

    /**
     * clearReady = true also invalidates captureScheduler's queued format. Disabling capture asks
     * for this, while stopPreview and releaseAsync keep the format.
     */
    private fun stopCapture(clearReady: Boolean) {
        generation.incrementAndGet()
        pendingTask?.cancel()
        pendingTask = null
        frameReady = false
        if (clearReady) captureScheduler.invalidate()
    }

    /**
     * Uses the same tracker monitor as switchCameraTo, so clearing can never interleave with
     * registering a new request.
     */
    private fun cancelSwitch() {
        val tracker = switchTracker
        synchronized(tracker) {
            tracker.pending = null
            tracker.retryHandle?.cancel()
            tracker.retryHandle = null
        }
    }

    /**
     * Predicate given to captureScheduler. It is false after release, while capture is disabled,
     * or in STOPPING, STOPPED or ERROR, so IDLE, STARTING and RUNNING all count as capturing.
     */
    fun isCapturing(): Boolean = !released && captureEnabled
        && captureState.value != CameraCaptureState.STOPPING
        && captureState.value != CameraCaptureState.STOPPED
        && captureState.value != CameraCaptureState.ERROR
}
