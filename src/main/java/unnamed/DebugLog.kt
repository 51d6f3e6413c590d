package unnamed

import tv.athena.klog.api.KLog

/** Warnings of the camera service about calls made from the wrong thread. */
object DebugLog {
    private const val TAG = "CameraCaptureService"

    fun warn(message: String) {
        KLog.w(TAG, message)
    }
}
