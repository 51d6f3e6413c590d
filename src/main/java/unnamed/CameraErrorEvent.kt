/*
 * A camera error as the camera event listeners receive it: its reason, message, whether the
 * camera may recover, and the platform code behind it.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraErrorReason

data class CameraErrorEvent(
    val reason: CameraErrorReason,
    val message: String?,
    val recoverable: Boolean,
    val code: Int? = null
) {
    constructor(error: CameraError) : this(error.reason, error.message, error.recoverable, error.causeCode)
}
