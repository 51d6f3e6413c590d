/*
 * Reads the camera's exposure settings: normalized compensation, duration and its range, ISO.
 */
package unnamed

interface CameraControlProvider {
    fun getCameraExposureCompensation(): Float

    fun getCameraExposureDuration(): Float

    fun getCameraExposureDurationRange(): CameraValueRange

    fun getCameraExposureIso(): Float
}
