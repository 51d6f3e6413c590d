/*
 * Wraps a camera API taken from BeautyManager's store for focus and exposure control. Focus state
 * is passed through from a CameraFocusResumeHelper that is built with this repository. Camera
 * calls are skipped when the store has no API. Exposure changes are recorded in the helper only
 * when the API reports success.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.ui.focus.CameraFocusResumeHelper

internal class CameraFocusRepository(private val beautyManager: BeautyManager) {
    /**
     * Properties initialize in declaration order, and the three flows below read from this helper,
     * so it must stay the first initializer.
     */
    private val cameraFocusResumeHelper = CameraFocusResumeHelper(beautyManager, this)

    val lastLockStatus = cameraFocusResumeHelper.lockFocusStateReadOnly

    val focusLockResume = cameraFocusResumeHelper.resetActive

    val exposureState = cameraFocusResumeHelper.lastFocusStateReadOnly

    /** The last tapped point (x, y) together with the preview it was tapped in. */
    val lastFocusPositionInPreview = MutableStateFlow<Triple<Float, Float, CameraFocusResumeHelper.PreviewInfo?>?>(null)

    val focusHelper: CameraFocusResumeHelper get() = cameraFocusResumeHelper

    val focusLockState: CameraFocusResumeHelper get() = cameraFocusResumeHelper

    val host: BeautyManager get() = beautyManager

    init {
        getCameraApi()?.enableMirror(true)
    }

    fun getCameraApi(): IYLKCameraApi? = beautyManager.store.getYlkCameraApi()


    /**
     * 是否锁定了对焦&曝光
     */
    fun isFocusAndExposureLocked(): Boolean {
        // A missing camera API returns false without logging.
        val isLocked = getCameraApi()?.isCameraFocusAndExposureModeLocked() ?: return false
        LogHelper.logBoolean("getCameraFocusAndExposureModeLocked: value=", TAG, isLocked)
        return isLocked
    }

    /**
     * 设置曝光补偿
     */
    fun setExposureCompensation(f: Float) {
        val compensation = getCameraApi()?.setCameraExposureCompensation(f)
        // 0 is taken as success. A null API yields null, so the helper's last exposure value is
        // then left unchanged.
        if (compensation == 0) {
            cameraFocusResumeHelper.updateLastExposureValue(f)
        }
        BeautyLog.logInfo(TAG, "setCameraExposureCompensation: value=$f, result=$compensation")
    }

    fun setFocusPositionInPreview(x: Float, y: Float, previewInfo: CameraFocusResumeHelper.PreviewInfo) {
        BeautyLog.logInfo(TAG, "setCameraFocusPositionInPreview x=$x, y=$y, previewInfo=$previewInfo")
        // Focuses first, then publishes the tapped point together with the preview info as the
        // last focus position.
        cameraFocusResumeHelper.focusAt(x, y)
        val lastPosition = Triple(x, y, previewInfo)
        BeautyLog.logInfo("CameraFocusResumeHelper", "updateLastFocusPositionInPreview: $lastPosition")
        lastFocusPositionInPreview.tryEmit(lastPosition)
    }

    companion object {
        private const val TAG = "EntShowMediaRepository"
    }
}
