/*
 * Declares the camera control contract on top of VideoSourceControl. It covers lens selection,
 * preview lifecycle, exposure, focus, white balance, zoom, flash and torch, frame observers and
 * processors, capability and state queries, event listeners and release. Setters report their
 * outcome as a CameraResult value rather than through the return type alone, so callers must
 * inspect it. Several optional features have default bodies: they return Failure with UNSUPPORTED,
 * an empty lens list, default capability and state objects, null diagnostics, or a
 * CAMERA_UNAVAILABLE format status. Implementations therefore override only what they support.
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

interface CameraApi : VideoSourceControl {

    fun isCameraSwitching(): Boolean
    fun isFocusLocked(): Boolean

    fun setYuvFrameObserver(observer: YuvFrameObserver?): CameraResult<Unit>
    fun setCaptureFormat(format: CameraCaptureFormat): CameraResult<Unit>
    fun isCaptureFormatSupported(format: CameraCaptureFormat): Boolean

    /**
     * By default this reports UNSUPPORTED with a message. Only implementations that override it
     * accept presets.
     */
    fun setWhiteBalancePreset(preset: CameraAwbPreset): CameraResult<Unit> =
        CameraResult.Failure(CameraFailureReason.UNSUPPORTED, message = "当前实现不支持白平衡预设档")
    /**
     * By default this refuses per-channel gains for any list, including an empty one.
     */
    fun setWhiteBalanceGains(gains: List<Float>): CameraResult<Unit> =
        CameraResult.Failure(CameraFailureReason.UNSUPPORTED, message = "当前实现不支持下发白平衡通道增益")
    fun setBrightness(brightness: Float): CameraResult<Unit>

    fun addFrameObserver(observer: FrameObserver, options: FrameObserverOptions): CameraResult<Unit>
    fun removeFrameObserver(observer: FrameObserver)
    fun setFrameProcessor(processor: CameraFrameProcessor?): CameraResult<Unit>

    fun startPreview(): CameraResult<Unit>
    fun stopPreview(): CameraResult<Unit>
    fun isPreviewRunning(): Boolean

    fun isCameraOpen(): Boolean
    fun isRecording(): Boolean

    fun selectCamera(front: Boolean): CameraResult<Unit>
    fun switchCamera(): CameraResult<Unit>
    /**
     * By default this refuses selection by id. selectCamera and switchCamera have no default and
     * must be implemented.
     */
    fun selectCameraById(cameraId: String): CameraResult<Unit> =
        CameraResult.Failure(CameraFailureReason.UNSUPPORTED, message = "当前实现不支持按 cameraId 选择镜头")

    fun setAutoExposureEnabled(enabled: Boolean): CameraResult<Unit>

    fun setExposureCompensation(stops: Float): CameraResult<Unit>

    fun setExposureLocked(locked: Boolean): CameraResult<Unit>

    fun setAutoFocusEnabled(enabled: Boolean): CameraResult<Unit>

    fun setFocusDistance(valueCm: Float): CameraResult<Float>
    fun setFocusLocked(locked: Boolean): CameraResult<Unit>

    fun setFaceDetectionEnabled(enabled: Boolean): CameraResult<Unit>

    fun setFlashEnabled(enabled: Boolean): CameraResult<Unit>

    fun setTorchEnabled(enabled: Boolean): CameraResult<Unit>

    fun setZoomRatio(ratio: Float): CameraResult<Unit>
    fun setLinearZoom(linearZoom: Float): CameraResult<Unit>

    fun getSharpness(): Float
    fun setSharpness(sharpness: Float): CameraResult<Unit>

    fun setFocusPoint(x: Float, y: Float): CameraResult<Unit>

    fun createPreviewView(context: Context): View

    /**
     * The parameter is nullable, so callers may pass null.
     */
    fun setPreviewView(previewView: View?): CameraResult<Unit>
    fun setCaptureOrientation(orientation: CameraCaptureOrientation): CameraResult<Unit>
    fun getCaptureOrientation(): CameraCaptureOrientation
    fun setPreviewScaleMode(scaleMode: CameraPreviewScaleMode): CameraResult<Unit>

    fun setPreviewMirrorEnabled(mirror: Boolean): CameraResult<Unit>
    fun getCameraInfo(): CameraValueRange
    fun getCurrentCameraInfo(): CameraValueRange
    /**
     * These defaults return an empty list and newly constructed capability and state objects, so
     * callers get non-null values even when an implementation does not override them.
     */
    fun getCameraLenses(): List<CameraLensInfo> = emptyList()
    fun getControlCapabilities(): CameraControlCapabilities = CameraControlCapabilities()
    fun getControlState(): CameraControlState = CameraControlState()

    fun isTorchSupported(): Boolean
    fun isFrontCamera(): Boolean
    fun getMaxExposure(): Float
    fun getExposureBias(): Float
    fun getExposureCompensation(): Float
    fun getFocusDistance(): Float
    fun getBrightness(): Float
    /**
     * Only the Thunder camera reports these; other implementations answer 0, false or UNSUPPORTED.
     */
    fun setExposureBias(): Float = 0f
    fun getMinExposure(): Float = 0f
    fun getMinFocusDistance(): Float = 0f
    fun isFocusSupported(): Boolean = false
    fun setNoiseReductionEnabled(enabled: Boolean): CameraResult<Unit> =
        CameraResult.Failure(CameraFailureReason.UNSUPPORTED)

    fun takeSnapshot(): Bitmap?

    fun getMaxZoomRatio(): Float
    fun getMinZoomRatio(): Float
    /**
     * This default failure carries no message, unlike the other UNSUPPORTED defaults.
     */
    fun setStabilizationMode(mode: CameraStabilizationMode): CameraResult<Unit> =
        CameraResult.Failure(CameraFailureReason.UNSUPPORTED)
    fun isHdrEnabled(): Boolean

    fun isTorchEnabled(): Boolean

    /**
     * Diagnostics are optional. null means the implementation provides none.
     */
    fun getDebugInfo(): CameraCaptureDebugInfo? = null

    fun getPerformanceInfo(): CameraCapturePerformanceInfo? = null

    /**
     * By default every width, height and fps gets CAMERA_UNAVAILABLE, with null as the second
     * argument.
     */
    fun getVideoFormatSupport(width: Int, height: Int, fps: Int): VideoFormatSupport =
        VideoFormatSupport(CameraVideoFormatSupportStatus.CAMERA_UNAVAILABLE, null)

    fun addCameraEventHandler(listener: CameraEventListener)
    fun removeCameraEventHandler(listener: CameraEventListener)

    fun release()

    companion object
}
