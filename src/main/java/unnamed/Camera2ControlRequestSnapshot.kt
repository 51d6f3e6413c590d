/*
 * Holds one immutable snapshot of camera control settings: zoom, torch, exposure, focus, white
 * balance, locks, metering points and stabilization. As a data class, it yields a changed setting
 * through copy, and equality compares every field.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraExposureMode
import com.yy.yycampro.camera.api.CameraFocusMode
import com.yy.yycampro.camera.api.CameraStabilizationMode

/**
 * ISO, exposure duration, lens position, compensation and colour temperature each have a
 * Configured flag, because their 0f default cannot by itself tell an unset value from a real zero.
 */
data class Camera2ControlRequestSnapshot(
    val cameraId: String? = null,
    val zoomFactor: Float = 1f,
    val torchOn: Boolean = false,
    val exposureCompensation: Float = 0f,
    val exposureCompensationConfigured: Boolean = false,
    val exposureIso: Float = 0f,
    val exposureIsoConfigured: Boolean = false,
    val exposureDurationSeconds: Float = 0f,
    val exposureDurationConfigured: Boolean = false,
    val lensPosition: Float = 0f,
    val lensPositionConfigured: Boolean = false,
    val exposureMode: CameraExposureMode = CameraExposureMode.AUTO,
    val focusMode: CameraFocusMode = CameraFocusMode.CONTINUOUS_AUTO,
    val temperatureKelvin: Float = 0f,
    val temperatureConfigured: Boolean = false,
    val awbPresetMode: Int? = null,
    val faceAutoFocusEnabled: Boolean = false,
    val exposureLocked: Boolean = false,
    val focusLocked: Boolean = false,
    val awbLocked: Boolean = false,
    val focusPoint: Pair<Float, Float>? = null,
    val exposurePoint: Pair<Float, Float>? = null,
    val stabilizationMode: CameraStabilizationMode = CameraStabilizationMode.DEVICE_DEFAULT,
)
