/*
 * A camera call ends as Success with its value or as Failure. Because of out variance, Failure,
 * declared as CameraResult<Nothing>, fits any T.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFailureReason

/**
 * 相机调用结果（sealed）。
 */
sealed interface CameraResult<out T> {
    data class Success<T>(val value: T) : CameraResult<T>
    data class Failure(
        val reason: CameraFailureReason,
        val backendCode: Int? = null,
        val message: String? = null,
    ) : CameraResult<Nothing>
}
