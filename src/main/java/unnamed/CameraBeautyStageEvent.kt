/*
 * An immutable record of one camera beauty stage event. Only type, revision and
 * lifecycleGeneration are required. The frame, size, rotation and error details default to zero,
 * null or false, except isCameraFrame, which defaults to true.
 */
package unnamed

import com.yy.yycampro.camera.integration.beauty.CameraBeautyStageEventType

data class CameraBeautyStageEvent(
    val type: CameraBeautyStageEventType,
    val revision: Long,
    val lifecycleGeneration: Long,
    val frameIndex: Long = 0L,
    val timestampMs: Long = 0L,
    val timestampNs: Long = 0L,
    val canvasWidth: Int = 0,
    val canvasHeight: Int = 0,
    val textureWidth: Int = 0,
    val textureHeight: Int = 0,
    val yuvWidth: Int = 0,
    val yuvHeight: Int = 0,
    val rotation: Int = 0,
    val reason: String? = null,
    val errorType: String? = null,
    val sourceId: String? = null,
    val isCameraFrame: Boolean = true,
    val converts2dOrigin: Boolean = false,
    val detectionRotationDegrees: Int? = null,
    val resultRotationDegrees: Int? = null,
    val convertsCameraOesOrigin: Boolean = false,
    val sourceIdentity: FrameIdentity? = null,
) {
    companion object {
        /**
         * Returns a copy that differs only in reason. Passing null clears any existing reason on
         * the copy.
         */
        fun copyWithReason(event: CameraBeautyStageEvent, reason: String?): CameraBeautyStageEvent {
            return event.copy(reason = reason)
        }
    }
}
