/*
 * The Camera2 engine of one camera id. All camera work runs on its own handler thread: start opens
 * the device (CaptureAction kind 3 starts the capture session when it opens), each capture session
 * is one generation of Camera2SessionGenerationController and is published by
 * CaptureSessionCallback, and results go through GenerationCaptureCallback. The YUV reader, when
 * one is wanted, comes from captureSettings. stop closes the session and the device and bumps the
 * start token, so a start task queued before it gives up; shutdown also ends the thread.
 */
package com.yy.yycampro.camera.impl.capture

import android.content.Context
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Range
import android.util.Size
import android.view.Surface
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus
import com.yy.yycampro.camera.log.CameraLog
import java.util.concurrent.CompletableFuture
import unnamed.Camera2ControlController
import unnamed.Camera2FormatRejectionDiagnostic
import unnamed.Camera2Registry
import unnamed.CameraCallback
import unnamed.CameraCapabilities
import unnamed.CameraCaptureConfig
import unnamed.CameraDeviceController
import unnamed.CameraError
import unnamed.CameraStartTask
import unnamed.CameraStartTask2
import unnamed.CameraSupplier
import unnamed.CaptureAction
import unnamed.CaptureSessionCallback
import unnamed.CaptureSettings
import unnamed.CaptureSurfaceSink
import unnamed.FrameData
import unnamed.FrameRateCounter
import unnamed.TimestampMatcher

internal class CameraSession(
    @JvmField val context: Context,
    @JvmField @Volatile var config: CameraCaptureConfig,
    val surfaceSink: CaptureSurfaceSink,
    @JvmField val cameraId: String,
    @JvmField val listener: CameraCallback,
) {
    @JvmField val logger: CameraLog.Logger = CameraLog.create(CameraLog.Category.CAPTURE, "Camera2Source")
    @JvmField val stateLock = Any()
    @JvmField val requestLock = Any()
    @JvmField val sessionLock = Any()

    private val thread = HandlerThread("Camera2Source").apply { start() }
    /** Null once shut down, so nothing more is posted. */
    @JvmField @Volatile var handler: Handler? = Handler(thread.looper)

    @JvmField val cameraManager: Lazy<CameraManager> = lazy { CameraSupplier(this, -1).invoke() as CameraManager }
    val registry: Camera2Registry by lazy { CameraSupplier(this, 0).invoke() as Camera2Registry }
    val deviceController: CameraDeviceController by lazy { CameraSupplier(this, 1).invoke() as CameraDeviceController }
    @JvmField val generationController = Camera2SessionGenerationController()
    val reconfigureTimer = CameraFormatReconfigureDiagnostics()
    val timestampMatcher = TimestampMatcher()
    val captureSettings = CaptureSettings(CameraSupplier(this, 2), CameraSupplier(this, 3), timestampMatcher)
    val controls = Camera2ControlController(this)
    val frameRateCounter = FrameRateCounter()
    val previewState = PreviewState()

    @Volatile var state = CameraCaptureState.IDLE
        private set
    @JvmField @Volatile var released = false
    /** Set by a start and cleared by stop; a device or session that opens while it is false is closed. */
    @JvmField @Volatile var running = false
    @Volatile var paused = false
    @JvmField @Volatile var pixelInput = false
    @Volatile var mirrored = false
    @Volatile var flipped = false
    @Volatile var previewSurfaceValid = false
    /** Every stop increments it, so a start task created before the stop cancels itself. */
    @JvmField @Volatile var startToken = 0L
    /** Completed once the first repeating request of a start is accepted. */
    @JvmField @Volatile var startFuture: CompletableFuture<Any?>? = null
    @JvmField @Volatile var stopFuture: CompletableFuture<*>? = null
    @JvmField @Volatile var inputSurface: Surface? = null
    @Volatile var previewSize: Size? = null
    @JvmField @Volatile var fpsRange: Range<Int>? = null
    @Volatile var matchedFormat: FrameData? = null
    @Volatile var restart = false
    @JvmField var requestBuilder: CaptureRequest.Builder? = null

    var configureAttempts = 0
    var sessionStartNanos = 0L
    var bufferLostCount = 0L
    var captureFailedCount = 0L
    var lastTimestampNs = 0L
    var lastGeneration = -1
    var lastLogElapsed = 0L
    var lastOffsetGeneration = -1
    /** Offsets of the boot-time and wall clocks from System.nanoTime, taken on each generation's first result. */
    var offsetA = 0L
    var offsetB = 0L
    val timeBaseA: () -> Long = { SystemClock.elapsedRealtimeNanos() }
    val timeBaseB: () -> Long = { System.currentTimeMillis() * 1_000_000L }
    var extraDiagnostics: (() -> String)? = null

    /** True while captureSettings holds a reserved YUV reader. */
    val yuvStreamReserved: Boolean get() = captureSettings.readerSlot.installed != null
    val currentCameraId: String? get() = deviceController.cameraId

    class PreviewState {
        @Volatile var snapshot: CameraPreviewSnapshot = CameraPreviewSnapshot.EMPTY
    }

    /** The camera stream size and the sensor's orientation to the device's natural orientation. */
    class SensorSize(val width: Int, val height: Int, val orientation: Int)

    /** Where the preview view stands (surface size, display rotation, scale mode). */
    val previewHolder: PreviewState get() = previewState

    val sensorOrientation: Int
        get() = registry.getCharacteristics(cameraId)?.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0

    val sensorSize: SensorSize
        get() = SensorSize(previewSize?.width ?: config.width, previewSize?.height ?: config.height, sensorOrientation)

    /** The camera's format catalog (standard and high-speed formats); null without characteristics. */
    fun formatCatalog(): CameraCapabilities? =
        registry.getCharacteristics(cameraId)?.let { CameraCapabilities(it, config.fps) }

    /** The size of the format the stream was matched to, if any. */
    val overrideSize: Size? get() = matchedFormat?.let { Size(it.width, it.height) }

    /** Rotation of the captured picture, from the capture orientation, in degrees clockwise. */
    fun currentRotation(): Int = when (config.orientation) {
        CameraCaptureOrientation.PORTRAIT -> 0
        CameraCaptureOrientation.LANDSCAPE -> 90
        CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN -> 180
        CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN -> 270
    }

    fun isFrontFacing(): Boolean =
        registry.getCharacteristics(cameraId)?.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT

    fun setState(newState: CameraCaptureState) {
        synchronized(stateLock) {
            if (state == newState) return
            state = newState
        }
        logger.info("state -> $newState")
        listener.onCaptureStateChanged(newState)
    }

    /** Runs [action] on the camera thread; false when the engine is shut down. */
    fun postAction(urgent: Boolean, action: () -> Any?): Boolean {
        val h = handler ?: return false
        return if (urgent) h.postAtFrontOfQueue { action() } else h.post { action() }
    }

    /** Checks that the camera delivers width x height at frameRate and keeps the matched format. */
    fun probeFormat(width: Int, height: Int, frameRate: Int): CompletableFuture<FrameData> {
        val future = CompletableFuture<FrameData>()
        if (!postAction(false, CameraStartTask2(this, width, height, frameRate, false, future))) {
            future.completeExceptionally(IllegalStateException("Camera2 source released"))
        }
        return future
    }

    fun applyCaptureConfig() {
        // A new size or rate takes effect on the next capture session.
        previewSize = null
        fpsRange = null
        matchedFormat = null
    }

    /** The supported size for the config, or null after reporting why it was refused. */
    fun findPreviewSize(device: String, onRejected: (Camera2FormatRejectionDiagnostic) -> Any?): Size? {
        val characteristics = registry.getCharacteristics(device) ?: return null
        val capabilities = CameraCapabilities(characteristics, config.fps)
        val support = capabilities.findSupport(config.width, config.height, config.fps)
        val format = support.matchedFormat
        if (support.status != CameraVideoFormatSupportStatus.SUPPORTED || format == null) {
            onRejected(capabilities.buildSupportReport(device, config.width, config.height, config.fps, support.status))
            return null
        }
        matchedFormat = format
        val size = Size(format.width, format.height)
        fpsRange = capabilities.findFpsRange(config.fps, size)
        return size
    }

    fun configurePreview(size: Size) {
        previewSize = size
        logger.info("configurePreview ${size.width}x${size.height} fps=$fpsRange")
    }

    fun startCapture(target: Surface?, pixelInput: Boolean): CompletableFuture<*> {
        val future = CompletableFuture<Any?>()
        if (!postAction(false, CameraStartTask(this, startToken, pixelInput, target, future)::invoke)) {
            future.completeExceptionally(IllegalStateException("Camera2 source released"))
        }
        return future
    }

    fun openCamera(id: String) {
        val controller = deviceController
        controller.cameraId = id
        try {
            cameraManager.value.openCamera(id, object : CameraDevice.StateCallback() {
                override fun onOpened(camera: CameraDevice) {
                    controller.cameraDevice = camera
                    if (controller.openedHandler.invoke(camera) != true) closeDevice()
                }

                override fun onDisconnected(camera: CameraDevice) {
                    camera.close()
                    controller.cameraDevice = null
                    controller.disconnectedHandler.invoke(CameraError(CameraErrorReason.DEVICE_DISCONNECTED, "Camera $id disconnected", true, id))
                }

                override fun onError(camera: CameraDevice, error: Int) {
                    camera.close()
                    controller.cameraDevice = null
                    controller.errorHandler.invoke(CameraError(CameraErrorReason.DEVICE_ERROR, "Camera $id error $error", false, id, error))
                }
            }, handler)
        } catch (e: Exception) {
            // SecurityException without the permission, CameraAccessException when it is taken.
            fail(if (e is SecurityException) CameraErrorReason.PERMISSION_DENIED else CameraErrorReason.CAMERA_IN_USE, "openCamera failed ${e.message}", true)
            setState(CameraCaptureState.ERROR)
        }
    }

    /** Called on the camera thread once the device is open: builds the outputs and a new session generation. */
    fun startCaptureSession() {
        val device = deviceController.cameraDevice ?: return
        val size = previewSize ?: findPreviewSize(cameraId) { logger.warn("format rejected ${(it as Camera2FormatRejectionDiagnostic).describe()}") }
        if (size == null) {
            fail(CameraErrorReason.UNSUPPORTED_FORMAT, "Unsupported Camera2 format ${config.width}x${config.height}@${config.fps}", true)
            setState(CameraCaptureState.ERROR)
            return
        }
        previewSize = size
        val reader = captureSettings.createReader(size, handler, pixelInput)
        val outputs = listOfNotNull(inputSurface, reader?.surface)
        if (outputs.isEmpty()) {
            fail(CameraErrorReason.CONFIGURATION_FAILED, "Camera2 has no output surface", true)
            setState(CameraCaptureState.ERROR)
            return
        }
        val generation = generationController.openGeneration()
        val range = fpsRange ?: Range(config.fps, config.fps)
        synchronized(requestLock) {
            requestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD).apply {
                outputs.forEach { addTarget(it) }
                set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
            }
        }
        @Suppress("DEPRECATION")
        device.createCaptureSession(outputs, CaptureSessionCallback(this, reader, generation, range), handler)
    }

    /** Drops the current session and its outputs, keeping the device. */
    fun resetSession() {
        synchronized(sessionLock) {
            generationController.session?.close()
            generationController.closeGeneration(generationController.currentGeneration)
            synchronized(requestLock) { requestBuilder = null }
        }
        captureSettings.closeSession()
    }

    fun fail(reason: CameraErrorReason, message: String, fatal: Boolean) {
        logger.error("fail reason=$reason fatal=$fatal $message")
        val error = CameraError(reason, message, !fatal, cameraId)
        startFuture?.completeExceptionally(IllegalStateException(message))
        startFuture = null
        listener.onCameraError(error)
    }

    private fun closeDevice(): CompletableFuture<Any?> {
        resetSession()
        return deviceController.close()
    }

    fun stopCapture(): CompletableFuture<*> {
        val future = CompletableFuture<Any?>()
        startToken++
        running = false
        stopFuture = future
        if (!postAction(true) {
                setState(CameraCaptureState.STOPPING)
                startFuture?.completeExceptionally(java.util.concurrent.CancellationException("Camera2 stopped"))
                startFuture = null
                inputSurface = null
                closeDevice().whenComplete { _, error ->
                    setState(CameraCaptureState.STOPPED)
                    listener.onCameraClosed()
                    if (error != null) future.completeExceptionally(error) else future.complete(Unit)
                }
            }) {
            future.complete(Unit)
        }
        return future
    }

    fun shutdown(): CompletableFuture<*> {
        released = true
        return stopCapture().whenComplete { _, _ ->
            handler = null
            thread.quitSafely()
        }
    }

    companion object {
        @JvmStatic
        fun timestampOffset(base: () -> Long, ref: Long): Long = base() - ref

        /** Releases the session outputs and the device; [flags] is kept for the callers' form. */
        @JvmStatic
        fun releaseResources(session: CameraSession, flags: Int) {
            session.logger.info("releaseResources flags=$flags")
            session.closeDevice()
        }
    }
}
