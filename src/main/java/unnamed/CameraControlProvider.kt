/*
 * Reads the camera's exposure settings (normalized compensation, duration, ISO) and what its
 * controls support.
 */
package unnamed

interface CameraControlProvider {
    fun getCameraExposureCompensation(): Float

    fun getCameraExposureDuration(): Float

    fun getCameraExposureDurationRange(): CameraValueRange

    fun getCameraExposureIso(): Float

    fun isCameraTorchSupported(): Boolean

    fun isCameraZoomSupported(): Boolean
}
