/*
 * Declares the camera controls the beauty SDK needs from the host. The queries report facing,
 * focus support, zoom limit, exposure and lock state, and the setters for focus, exposure and lock
 * return an Int result.
 */
package tv.athena.live.beauty.innovation.adapter.api

import android.graphics.Bitmap
import unnamed.CameraEventCallback

/**
 * The host camera as the beauty SDK controls it: facing, mirror, zoom, focus and exposure.
 */
interface IYLKCameraApi {
    fun isFrontCamera(): Boolean

    fun switchCamera(): Int

    fun setCameraRecoveryStateEnable(enable: Boolean)

    /**
     * The return type allows null, so callers must handle a missing screenshot.
     */
    fun captureLocalScreenShot(): Bitmap?

    fun enableMirror(enable: Boolean)

    fun addCameraEventHandler(handler: CameraEventCallback)

    fun removeCameraEventHandler(handler: CameraEventCallback)

    fun isCameraFocusSupported(): Boolean

    fun getMaxZoom(): Float

    fun getCameraExposureCompensation(): Float

    fun isCameraFocusAndExposureModeLocked(): Boolean

    fun setZoom(zoom: Float): Float

    fun setCameraFocusPositionInPreview(posX: Float, posY: Float): Int

    fun setCameraExposureCompensation(compensation: Float): Int

    fun setCameraFocusAndExposureModeLocked(enable: Boolean): Int
}
