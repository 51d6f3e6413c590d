/*
 * Holds one immutable snapshot of camera capture state: view and surface sizes, the configured
 * request, the chosen format and fps range, and mirror flags. It also holds YUV readback details
 * and nested diagnostics for the texture pipeline, async frames and format reconfiguration.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.CameraVideoFormatSupportStatus
import com.yy.yycampro.camera.api.CameraYuvOutputMode

/**
 * As a data class, toString prints every field and copy can change single fields. Equality
 * compares all fields, including the three lists. cameraId, selectedVideoFormat and the three
 * plane fields may be null; every other field always has a value.
 */
data class CameraCaptureDebugInfo(
    val previewViewWidth: Int,
    val previewViewHeight: Int,
    val surfaceViewWidth: Int,
    val surfaceViewHeight: Int,
    val surfaceValid: Boolean,
    val cameraId: String?,
    val previewWidth: Int,
    val previewHeight: Int,
    val captureBufferWidth: Int,
    val captureBufferHeight: Int,
    val displayPreviewWidth: Int,
    val displayPreviewHeight: Int,
    val sensorOrientation: Int,
    val displayRotation: Int,
    val lensFacing: String,
    val previewScaleMode: CameraPreviewScaleMode,
    val configuredWidth: Int,
    val configuredHeight: Int,
    val configuredFps: Int,
    val configuredBitrate: Int,
    val configuredFrontCamera: Boolean,
    val configuredOrientation: CameraCaptureOrientation,
    val configuredFormatSupport: CameraVideoFormatSupportStatus,
    val selectedVideoFormat: FrameData?,
    val activeFpsRangeLower: Int,
    val activeFpsRangeUpper: Int,
    val previewOutputEnabled: Boolean,
    val previewMirrorEnabled: Boolean,
    val processedOutputMirrorEnabled: Boolean,
    val mirrorEnabled: Boolean,
    val cameraSwitching: Boolean,
    val debugYuvReaderEnabled: Boolean,
    val supportedPreviewSizes: List<Any>,
    val supportedVideoFormats: List<Any>,
    val highSpeedVideoFormats: List<Any>,
    val yuvWidth: Int,
    val yuvHeight: Int,
    val yuvFormat: Int,
    val yuvOutputMode: CameraYuvOutputMode,
    val yuvEstimatedDroppedFrames: Long,
    val yuvPoolDiagnostics: String,
    val yPlane: YuvPlaneDebugInfo?,
    val uPlane: YuvPlaneDebugInfo?,
    val vPlane: YuvPlaneDebugInfo?,
    val texturePipeline: CameraTexturePipelineDebugInfo,
    val asyncSnapshot: CameraAsyncFrameSnapshotDebugInfo?,
    val formatReconfigure: CameraFormatReconfigureDebugInfo
)
