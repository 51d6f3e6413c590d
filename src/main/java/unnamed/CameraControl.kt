package unnamed

import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraStabilizationMode
import kotlinx.coroutines.flow.StateFlow

/**
 * Describes control of a camera. `controlState` is exposed as a StateFlow, and
 * `controlStateSnapshot` reads its current value. Alongside it are current readings, value ranges
 * and support flags. Setters return an Int status, except zoom, which returns a Float.
 * Stabilization mode, white-balance preset and white-balance gains return -3 unless an
 * implementation overrides them, so callers must handle that return value.
 * `setCameraFocusAndExposureLocked` has a matching `isCameraFocusAndExposureLocked` reader.
 */
interface CameraControl {
    val controlState: StateFlow<CameraControlState>

    val controlCapabilities: CameraControlCapabilities

    val cameraZoomFactor: Float

    val cameraMaxZoomFactor: Float

    val isCameraZoomSupported: Boolean

    val isCameraTorchSupported: Boolean

    val isCameraTorchOpen: Boolean

    // Exposure compensation, duration, ISO and duration range are CameraControlProvider's getters.

    val cameraExposureIsoRange: CameraValueRange

    val cameraTemperature: Float

    val cameraLensPosition: Float

    fun setCameraZoomFactor(factor: Float): Float

    fun setCameraTorchOn(on: Boolean): Int

    fun setCameraExposureCompensation(compensation: Float): Int

    fun setCameraExposureDuration(durationSeconds: Float): Int

    fun setCameraExposureIso(iso: Float): Int

    fun setCameraTemperature(kelvin: Float): Int

    fun setCameraLensPosition(position: Float): Int

    fun setCameraExposureLocked(locked: Boolean): Int

    fun setCameraAwbLocked(locked: Boolean): Int

    fun setCameraFocusLocked(locked: Boolean): Int

    fun setCameraFocusPoint(x: Float, y: Float): Int

    fun setCameraFocusAndExposureLocked(locked: Boolean): Int

    val isCameraFocusAndExposureLocked: Boolean

    fun setCameraStabilizationMode(mode: CameraStabilizationMode): Int = -3

    fun setCameraWhiteBalancePreset(preset: CameraAwbPreset): Int = -3

    fun setCameraWhiteBalanceGains(gains: List<Float>): Int = -3

    val controlStateSnapshot: CameraControlState
        get() = controlState.value
}
