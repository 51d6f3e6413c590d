package unnamed

import com.yy.yycampro.camera.api.CameraErrorReason

/**
 * 相机错误快照。
 */
data class CameraError(
    val reason: CameraErrorReason,
    val message: String?,
    val recoverable: Boolean,
    val cameraId: String? = null,
    val causeCode: Int? = null
)
