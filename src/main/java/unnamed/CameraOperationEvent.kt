package unnamed

import com.yy.yycampro.camera.api.CameraOperationStatus
import com.yy.yycampro.camera.api.CameraOperationType

/**
 * Progress of one camera operation (a switch, a format change): its id and the source generation
 * it was made for, which together name it, its type and status, the result code and any error.
 */
data class CameraOperationEvent(
    val operationId: Long,
    val target: Long,
    val type: CameraOperationType,
    val status: CameraOperationStatus,
    val resultCode: Int = 0,
    val error: CameraError? = null,
)
