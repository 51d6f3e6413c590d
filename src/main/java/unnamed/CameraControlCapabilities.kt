/*
 * Immutable snapshot of what the current camera supports and its present state, such as whether it
 * is open and the torch is on. Each Supported flag sits beside the range, preset list or mode set
 * it relates to. The defaults describe a closed camera with no controls: every flag is false, zoom
 * is fixed at 1.0 to 1.0, exposure compensation and lens position span 0.0 to 1.0, and ISO and
 * duration keep the CameraValueRange defaults. Because it is a data class, changes are made with
 * copy, and equality compares every field.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraStabilizationMode

data class CameraControlCapabilities(
    val cameraId: String? = null,
    val cameraOpen: Boolean = false,
    val switchCameraSupported: Boolean = false,
    val focusPositionSupported: Boolean = false,
    val exposurePositionSupported: Boolean = false,
    val focusLockSupported: Boolean = false,
    val exposureLockSupported: Boolean = false,
    val awbLockSupported: Boolean = false,
    val exposureCompensationSupported: Boolean = false,
    val exposureCompensationRange: CameraValueRange = CameraValueRange(0.0f, 1.0f),
    val exposureIsoSupported: Boolean = false,
    val exposureIsoRange: CameraValueRange = CameraValueRange(),
    val exposureDurationSupported: Boolean = false,
    val exposureDurationRange: CameraValueRange = CameraValueRange(),
    val lensPositionSupported: Boolean = false,
    val lensPositionRange: CameraValueRange = CameraValueRange(0.0f, 1.0f),
    val zoomSupported: Boolean = false,
    val zoomRange: CameraValueRange = CameraValueRange(1.0f, 1.0f),
    val torchSupported: Boolean = false,
    val torchOn: Boolean = false,
    val temperatureSupported: Boolean = false,
    val awbApplicationControlSupported: Boolean = false,
    val awbPresets: List<CameraAwbPreset> = emptyList(),
    val faceAutoFocusSupported: Boolean = false,
    val stabilizationModes: Set<CameraStabilizationMode> = emptySet(),
)
