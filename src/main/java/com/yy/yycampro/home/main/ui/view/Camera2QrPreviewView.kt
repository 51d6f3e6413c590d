/*
 * Shows a live Camera2 preview in a TextureView that fills this FrameLayout, and can return the
 * frame currently shown as a Bitmap. After startCamera, the surface-texture listener,
 * onSizeChanged and startCamera all lead into openCameraIfReady. That method picks a camera id and
 * a preview size, then opens the device. stateCallback and sessionCallback then build a repeating
 * preview request on a private HandlerThread. releaseCamera, which also runs on detach, tears
 * everything down and stops the thread, and every callback checks the cameraRequested and released
 * flags so that a device or session arriving after release is closed at once.
 */
package com.yy.yycampro.home.main.ui.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.util.Size
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmOverloads
import kotlin.math.abs

import tv.athena.klog.api.KLog

/**
 * The JvmOverloads constructor lets the view be inflated from XML as well as created in code.
 */
class Camera2QrPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up on first use without locking; only openCameraIfReady and ensureCameraIds use it.
     */
    private val cameraManager: CameraManager by lazy(LazyThreadSafetyMode.NONE) {
        context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /**
     * The only child. It always stays match_parent and centred, and the camera buffer is fitted
     * through its transform matrix rather than through its size.
     */
    val textureView = TextureView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            Gravity.CENTER,
        )
    }

    /**
     * Created by openCameraIfReady and stopped by releaseCamera. Its handler is passed to
     * openCamera, createCaptureSession and setRepeatingRequest, so device and session callbacks
     * run on this thread.
     */
    private var backgroundThread: HandlerThread? = null
    private var backgroundHandler: Handler? = null

    var cameraDevice: CameraDevice? = null
    private var captureSession: CameraCaptureSession? = null
    /**
     * Built by restartPreviewSession and submitted by onConfigured; closeCaptureSession clears it.
     */
    private var requestBuilder: CaptureRequest.Builder? = null
    /**
     * Wraps the TextureView's SurfaceTexture and is the session's single output target. It is
     * released whenever the session is rebuilt or torn down.
     */
    private var previewSurface: Surface? = null

    /**
     * Chosen by choosePreviewSize. While it is null, updatePreviewLayout and restartPreviewSession
     * return early, so the device may open but no session is created.
     */
    private var previewSize: Size? = null
    private var sensorOrientation: Int = 0

    /**
     * Once set, openCameraIfReady reuses this id on later opens instead of looking it up again by
     * lens facing.
     */
    var cameraId: String? = null
    private var frontCameraId: String? = null
    private var backCameraId: String? = null
    /**
     * The requested facing; ensureCameraIds switches it to front when only a front camera is
     * found.
     */
    var lensFacing: Int = CameraCharacteristics.LENS_FACING_BACK

    /**
     * cameraRequested is true between startCamera and releaseCamera, and released is set by
     * releaseCamera. The device and session callbacks check both, so a late arrival is closed
     * rather than kept.
     */
    var cameraRequested = false
    private var released = false
    @Volatile
    private var cameraOpening = false
    private var errorListener: ErrorListener? = null

    private val surfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
            // Uses the FrameLayout's own size when it has one, and falls back to the texture's
            // size only before this view has been laid out.
            val effectiveWidth = if (this@Camera2QrPreviewView.width > DEFAULT_VALUE) this@Camera2QrPreviewView.width else width
            val effectiveHeight = if (this@Camera2QrPreviewView.height > DEFAULT_VALUE) this@Camera2QrPreviewView.height else height
            // Opens the camera only if startCamera was already called. Otherwise it just refreshes
            // the transform for a preview size that may already be known.
            if (cameraRequested && !released) {
                openCameraIfReady(effectiveWidth, effectiveHeight)
            } else {
                updatePreviewLayout(effectiveWidth, effectiveHeight)
            }
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            val effectiveWidth = if (this@Camera2QrPreviewView.width > DEFAULT_VALUE) this@Camera2QrPreviewView.width else width
            val effectiveHeight = if (this@Camera2QrPreviewView.height > DEFAULT_VALUE) this@Camera2QrPreviewView.height else height
            updatePreviewLayout(effectiveWidth, effectiveHeight)
        }

        // Closes the session, device and wrapping Surface. Returning true lets the TextureView
        // release the SurfaceTexture itself, so a later available callback comes with a new
        // texture.
        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            closeCaptureSession()
            cameraDevice?.close()
            cameraDevice = null
            releasePreviewSurface()
            return true
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
    }

    /**
     * The listener is attached before the texture can become available, so the first available
     * callback is never missed.
     */
    init {
        setClipChildren(true)
        setClipToPadding(true)
        addView(textureView)
        textureView.surfaceTextureListener = surfaceTextureListener
    }

    fun setCameraErrorListener(listener: ErrorListener?) {
        errorListener = listener
    }

    /**
     * If the texture is not available yet, onSurfaceTextureAvailable opens the camera later. If
     * the view has zero size, openCameraIfReady reports SURFACE_UNAVAILABLE and onSizeChanged
     * retries once the view is sized.
     */
    fun startCamera() {
        KLog.i(TAG, "startCamera")
        cameraRequested = true
        released = false
        if (textureView.isAvailable) {
            openCameraIfReady(width, height)
        }
    }

    /**
     * Closes the session first, then the device, then the Surface, so the session never outlives
     * its device or its output. The error listener is cleared too, so it must be set again before
     * the next startCamera.
     */
    fun releaseCamera() {
        KLog.i(TAG, "releaseCamera")
        synchronized(this) {
            cameraRequested = false
            released = true
            cameraOpening = false
        }
        closeCaptureSession()
        cameraDevice?.close()
        cameraDevice = null
        releasePreviewSurface()
        stopBackgroundThread()
        errorListener = null
    }

    fun stopBackgroundThread() {
        // The handler is dropped before the thread quits. quitSafely lets callbacks already queued
        // finish, and join blocks the caller until they have.
        backgroundHandler = null
        backgroundThread?.quitSafely()
        try {
            backgroundThread?.join()
        } catch (t: InterruptedException) {
            // Restores the interrupt flag that the interrupted join cleared, so the caller can
            // still see it.
            Thread.currentThread().interrupt()
            KLog.e(TAG, "stopCameraThread interrupted ${t.message}")
        }
        backgroundThread = null
    }

    /**
     * Reads back what the TextureView shows, at the view's size and after its transform. Returns
     * null before the surface exists or while the view has no size.
     */
    fun getCurrentFrameBitmap(): Bitmap? {
        return textureView.takeIf { it.isAvailable && width > DEFAULT_VALUE && height > DEFAULT_VALUE }?.bitmap
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Puts the listener back if it was replaced while detached, so surface callbacks drive
        // this view again.
        if (textureView.surfaceTextureListener != surfaceTextureListener) {
            textureView.surfaceTextureListener = surfaceTextureListener
        }
    }

    /**
     * Releasing before super ensures a view removed from its window no longer holds the camera or
     * its thread.
     */
    override fun onDetachedFromWindow() {
        releaseCamera()
        super.onDetachedFromWindow()
    }

    /**
     * Reapplies the transform for the new size. It also opens the camera if it was requested but
     * not yet opened, for example when startCamera ran while the view had no size.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= DEFAULT_VALUE || h <= DEFAULT_VALUE) return
        updatePreviewLayout(w, h)
        if (cameraRequested && textureView.isAvailable && !cameraOpening && cameraDevice == null) {
            openCameraIfReady(w, h)
        }
    }

    /**
     * Runs on backgroundThread. onOpened closes a device that arrives after releaseCamera.
     * onDisconnected and onError clear cameraDevice only if it is this same device, so a newer
     * device is kept. Only onError notifies the listener.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            KLog.i(TAG, "onOpened camera=${camera.id}")
            synchronized(this@Camera2QrPreviewView) {
                if (released || !cameraRequested) {
                    cameraOpening = false
                    camera.close()
                    return
                }
                cameraDevice = camera
                cameraOpening = false
            }
            restartPreviewSession()
        }

        override fun onDisconnected(camera: CameraDevice) {
            KLog.i(TAG, "onDisconnected camera=${camera.id}")
            cameraOpening = false
            camera.close()
            if (cameraDevice === camera) {
                cameraDevice = null
            }
            closeCaptureSession()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            KLog.e(TAG, "onError camera=${camera.id}, error=$error")
            cameraOpening = false
            camera.close()
            if (cameraDevice === camera) {
                cameraDevice = null
            }
            closeCaptureSession()
            dispatchError(CameraError.DEVICE_ERROR, "Camera device error: $error")
        }
    }

    /**
     * onConfigured keeps the session only while a device is still open and the camera is still
     * wanted, then starts the repeating preview request from requestBuilder.
     */
    private val sessionCallback = object : CameraCaptureSession.StateCallback() {
        override fun onConfigured(session: CameraCaptureSession) {
            if (cameraDevice == null || released || !cameraRequested) {
                session.close()
                return
            }
            captureSession = session
            try {
                session.setRepeatingRequest(
                    requestBuilder?.build() ?: run {
                        session.close()
                        if (captureSession === session) {
                            captureSession = null
                        }
                        dispatchError(CameraError.DEVICE_ERROR, "Preview request is unavailable")
                        return
                    },
                    null,
                    backgroundHandler,
                )
            } catch (t: CameraAccessException) {
                KLog.e(TAG, "onConfigured CameraAccessException ${t.message}")
                dispatchError(CameraError.OPEN_FAILED, "Failed to start preview request: ${t.message}")
            } catch (t: IllegalStateException) {
                KLog.e(TAG, "onConfigured IllegalStateException ${t.message}")
                dispatchError(CameraError.DEVICE_ERROR, "Preview request state invalid: ${t.message}")
            }
        }

        // The session is never stored here, so captureSession stays null and closeCaptureSession
        // has nothing to stop.
        override fun onConfigureFailed(session: CameraCaptureSession) {
            KLog.e(TAG, "onConfigureFailed")
            dispatchError(CameraError.DEVICE_ERROR, "Failed to configure camera preview session")
        }
    }

    /**
     * Checks the permission and the size, and starts the background thread if needed. It then
     * picks the camera id and reads its sensor orientation and a preview size. An open device only
     * gets its session rebuilt; otherwise the device is opened and onOpened continues from there.
     */
    fun openCameraIfReady(width: Int, height: Int) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            dispatchError(CameraError.PERMISSION_DENIED, "Camera permission is missing")
            return
        }
        if (width <= DEFAULT_VALUE || height <= DEFAULT_VALUE) {
            dispatchError(CameraError.SURFACE_UNAVAILABLE, "Preview surface size is invalid")
            return
        }
        if (backgroundThread == null) {
            backgroundThread = HandlerThread("Camera2QrPreview").also {
                it.start()
                backgroundHandler = Handler(it.looper)
            }
        }
        ensureCameraIds()
        // A cached cameraId wins. Otherwise the id for lensFacing is used, falling back to the
        // other facing.
        val targetCameraId = cameraId ?: getCameraIdForLensFacing(lensFacing)
        if (targetCameraId == null) {
            dispatchError(CameraError.CAMERA_UNAVAILABLE, "No available camera for lens facing=$lensFacing")
            return
        }

        cameraId = targetCameraId
        // A missing or unreadable orientation becomes 0, which leads applyPreviewTransform to
        // treat the buffer as landscape.
        sensorOrientation = try {
            cameraManager.getCameraCharacteristics(targetCameraId)
                .get(CameraCharacteristics.SENSOR_ORIENTATION) ?: DEFAULT_VALUE
        } catch (t: CameraAccessException) {
            KLog.e(TAG, "getSensorOrientation CameraAccessException ${t.message}")
            0
        }
        // Null when the characteristics have no stream configuration map or cannot be read.
        previewSize = try {
            cameraManager.getCameraCharacteristics(targetCameraId)
                .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                ?.let { choosePreviewSize(it, width, height) }
        } catch (t: CameraAccessException) {
            KLog.e(TAG, "choosePreviewSize CameraAccessException ${t.message}")
            null
        }

        KLog.i(
            TAG,
            "openCameraIfReady cameraId=$targetCameraId lensFacing=$lensFacing " +
                "sensor=$sensorOrientation view=${width}x$height preview=${previewSize?.width}x${previewSize?.height}",
        )

        updatePreviewLayout(width, height)

        // An already open device only needs its session rebuilt for the new preview size, so
        // opening it again is skipped.
        if (cameraDevice != null) {
            restartPreviewSession()
            return
        }

        try {
            cameraOpening = true
            cameraManager.openCamera(targetCameraId, stateCallback, backgroundHandler)
        } catch (t: CameraAccessException) {
            cameraOpening = false
            KLog.e(TAG, "openCameraIfReady CameraAccessException ${t.message}")
            dispatchError(CameraError.OPEN_FAILED, "Failed to open camera: ${t.message}")
        } catch (t: IllegalArgumentException) {
            cameraOpening = false
            KLog.e(TAG, "openCameraIfReady IllegalArgumentException ${t.message}")
            dispatchError(CameraError.DEVICE_ERROR, "Invalid camera arguments: ${t.message}")
        }
    }

    /**
     * Does nothing until a device, a SurfaceTexture and a preview size all exist, so onOpened and
     * openCameraIfReady can call it in either order. The old session is closed before its Surface
     * is released. The buffer size is set before the new Surface is made, so the camera outputs
     * the chosen preview size.
     */
    private fun restartPreviewSession() {
        val currentCamera = cameraDevice ?: return
        val currentSurfaceTexture = textureView.surfaceTexture ?: return
        val currentPreviewSize = previewSize ?: return
        try {
            closeCaptureSession()
            releasePreviewSurface()
            currentSurfaceTexture.setDefaultBufferSize(currentPreviewSize.width, currentPreviewSize.height)
            previewSurface = Surface(currentSurfaceTexture)
            // Continuous-picture autofocus and automatic exposure keep adjusting without any
            // further request being sent.
            requestBuilder = currentCamera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
                addTarget(previewSurface!!)
                set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
            }
            // Configuration completes later, in sessionCallback on backgroundThread.
            currentCamera.createCaptureSession(listOf(previewSurface), sessionCallback, backgroundHandler)
        } catch (t: CameraAccessException) {
            KLog.e(TAG, "restartPreviewSession CameraAccessException ${t.message}")
            dispatchError(CameraError.OPEN_FAILED, "Failed to create preview session: ${t.message}")
        } catch (t: IllegalStateException) {
            KLog.e(TAG, "restartPreviewSession IllegalStateException ${t.message}")
            dispatchError(CameraError.DEVICE_ERROR, "Camera state is invalid: ${t.message}")
        }
    }

    /**
     * stopRepeating and abortCaptures can throw once the session or device is already closed.
     * Those errors are ignored so that close and the field resets always run.
     */
    fun closeCaptureSession() {
        try {
            captureSession?.stopRepeating()
        } catch (_: Exception) {
        }
        try {
            captureSession?.abortCaptures()
        } catch (_: Exception) {
        }
        captureSession?.close()
        captureSession = null
        requestBuilder = null
    }

    private fun releasePreviewSurface() {
        previewSurface?.release()
        previewSurface = null
    }

    /**
     * Resets every view-level rotation, scale and translation so that only the matrix from
     * applyPreviewTransform shapes the image. That step is posted so it reads the TextureView's
     * size after the pending layout pass.
     */
    private fun updatePreviewLayout(viewWidth: Int, viewHeight: Int) {
        val currentPreviewSize = previewSize ?: return
        if (viewWidth <= DEFAULT_VALUE || viewHeight <= DEFAULT_VALUE) return
        // getPreviewRotationDegrees always returns 0, so the posted transform never adds a
        // rotation.
        val previewRotation = getPreviewRotationDegrees()

        (textureView.layoutParams as LayoutParams).apply {
            width = LayoutParams.MATCH_PARENT
            height = LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }.also { params ->
            textureView.layoutParams = params
            textureView.pivotX = viewWidth / 2f
            textureView.pivotY = viewHeight / 2f
            textureView.rotation = 0f
            textureView.scaleX = 1f
            textureView.scaleY = 1f
            textureView.translationX = 0f
            textureView.translationY = 0f
        }

        KLog.i(
            TAG,
            "updatePreviewLayout view=${viewWidth}x$viewHeight preview=${currentPreviewSize.width}x${currentPreviewSize.height} " +
                "sensor=$sensorOrientation rotation=$previewRotation child=match_parent",
        )
        textureView.post {
            applyPreviewTransform(previewRotation)
        }
    }

    /**
     * Builds a centre-crop matrix. The view rectangle is first mapped onto the centred buffer
     * rectangle, which undoes the TextureView's default stretch. The result is then scaled
     * uniformly by the larger axis ratio. Example: a 1080x2340 view, a 1280x720 preview, sensor 90
     * and display 0 give a 720x1280 buffer. FILL scales by 0.667 and 0.547, and the scale is
     * max(1.828, 1.5) = 1.828. The net result is 1.219 across and 1.0 down, so the sides are
     * cropped.
     */
    private fun applyPreviewTransform(previewRotation: Int) {
        val textureWidth = textureView.width
        val textureHeight = textureView.height
        val currentPreviewSize = previewSize ?: return
        if (textureWidth <= DEFAULT_VALUE || textureHeight <= DEFAULT_VALUE) return

        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, textureWidth.toFloat(), textureHeight.toFloat())
        // The buffer is treated as portrait for a quarter-turn rotation, or for a sideways sensor on an unrotated display
        val isSensorPortrait = if (previewRotation == 90 || previewRotation == 270) {
            true
        } else {
            getDisplayRotationDegrees() == DEFAULT_VALUE && (sensorOrientation == 90 || sensorOrientation == 270)
        }
        val bufferRect = if (isSensorPortrait) {
            RectF(0f, 0f, currentPreviewSize.height.toFloat(), currentPreviewSize.width.toFloat())
        } else {
            RectF(0f, 0f, currentPreviewSize.width.toFloat(), currentPreviewSize.height.toFloat())
        }

        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        // Centres the buffer rectangle on the view, so the mapping and the later scaling keep the
        // image centred.
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
        val scale = maxOf(
            textureHeight.toFloat() / bufferRect.height(),
            textureWidth.toFloat() / bufferRect.width(),
        )
        matrix.postScale(scale, scale, centerX, centerY)
        if (previewRotation != DEFAULT_VALUE) {
            matrix.postRotate(previewRotation.toFloat(), centerX, centerY)
        }

        textureView.setTransform(matrix)
        KLog.i(
            TAG,
            "applyPreviewTransform view=${textureWidth}x$textureHeight preview=${currentPreviewSize.width}x${currentPreviewSize.height} " +
                "rotation=$previewRotation portraitBuffer=$isSensorPortrait buffer=${bufferRect.width().toInt()}x${bufferRect.height().toInt()} scale=$scale",
        )
    }

    private fun getPreviewRotationDegrees(): Int {
        return DEFAULT_VALUE
    }

    /**
     * Maps the Surface rotation constants to degrees. Without an attached display the rotation
     * reads as 0.
     */
    private fun getDisplayRotationDegrees(): Int {
        return when (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display?.rotation ?: Surface.ROTATION_0
            } else {
                display?.rotation ?: Surface.ROTATION_0
            }
        ) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
    }

    /**
     * Enumerates only until an id is cached. The first camera listed for each facing is kept, and
     * cameras of any other facing are ignored. If the chosen id is the front camera, lensFacing is
     * switched to front so later lookups agree.
     */
    fun ensureCameraIds() {
        if (backCameraId != null || frontCameraId != null) return
        try {
            cameraManager.cameraIdList.forEach { id ->
                val facing = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
                when (facing) {
                    CameraCharacteristics.LENS_FACING_FRONT -> if (frontCameraId == null) frontCameraId = id
                    CameraCharacteristics.LENS_FACING_BACK -> if (backCameraId == null) backCameraId = id
                }
            }
            cameraId = getCameraIdForLensFacing(lensFacing) ?: backCameraId ?: frontCameraId
            if (cameraId == frontCameraId && frontCameraId != null) {
                lensFacing = CameraCharacteristics.LENS_FACING_FRONT
            }
        } catch (t: CameraAccessException) {
            KLog.e(TAG, "ensureCameraIds CameraAccessException ${t.message}")
            dispatchError(CameraError.OPEN_FAILED, "Failed to enumerate cameras: ${t.message}")
        }
    }

    /**
     * Prefers the requested facing and falls back to the other one; any other facing value is
     * treated as back.
     */
    fun getCameraIdForLensFacing(facing: Int): String? {
        return when (facing) {
            CameraCharacteristics.LENS_FACING_FRONT -> frontCameraId ?: backCameraId
            CameraCharacteristics.LENS_FACING_BACK -> backCameraId ?: frontCameraId
            else -> backCameraId ?: frontCameraId
        }
    }

    /**
     * Returns an exact 1280x720 output when the camera offers it. Otherwise it keeps sizes whose
     * height/width is within 0.03 of the view's width/height, which matches a landscape output to
     * a portrait view. Among those it takes the smallest that is at least 1280x720, or else the
     * smallest of them all. Failing that, the closest ratio wins. Example: a 1080x2400 view gives
     * 0.45, so a 1920x1080 size (0.5625) could only win on closest ratio.
     */
    private fun choosePreviewSize(map: StreamConfigurationMap, width: Int, height: Int): Size? {
        val choices = map.getOutputSizes(SurfaceTexture::class.java)?.toList().orEmpty()
        if (choices.isEmpty()) return null

        val targetRatio = width.toFloat() / height.toFloat()
        val preferredSize = listOf(
            android.util.Size(1280, 720),
        ).firstOrNull { preferred -> choices.any { it.width == preferred.width && it.height == preferred.height } }
        if (preferredSize != null) {
            return choices.first {
                it.width == preferredSize.width && it.height == preferredSize.height
            }
        }

        val sameRatio = choices.filter {
            abs((it.height.toFloat() / it.width.toFloat()) - targetRatio) <= 0.03f
        }
        if (sameRatio.isNotEmpty()) {
            return sameRatio
                .filter { it.width >= 1280 && it.height >= 720 }
                .ifEmpty { sameRatio }
                .minByOrNull { it.width * it.height }
        }

        return choices.minByOrNull { abs((it.height.toFloat() / it.width) - targetRatio) }
    }

    /**
     * Only the log line keeps the code and the message. The listener is called with no arguments,
     * so every failure looks the same to it.
     */
    fun dispatchError(code: Int, message: String) {
        KLog.e(TAG, "dispatchError code=$code, message=$message")
        errorListener?.onCameraError()
    }

    interface ErrorListener {
        fun onCameraError()
    }

    /**
     * These codes appear only in dispatchError's log output.
     */
    private object CameraError {
        const val PERMISSION_DENIED = 1
        const val CAMERA_UNAVAILABLE = 2
        const val SURFACE_UNAVAILABLE = 3
        const val OPEN_FAILED = 4
        const val DEVICE_ERROR = 5
    }

    private companion object {
        private const val TAG = "Camera2PreviewView"
        /**
         * Used as the zero bound for sizes and as the degree value of an unrotated display.
         */
        private const val DEFAULT_VALUE = 0
    }
}
