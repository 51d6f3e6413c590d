/*
 * Options for a camera frame observer; the defaults select processed 2D frames, synchronous GL
 * delivery and a 16 ms slow-callback threshold.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFrameDeliveryMode
import com.yy.yycampro.camera.api.FrameStage

public data class FrameObserverOptions(
    val stage: FrameStage = FrameStage.PROCESSED_2D,
    val exportOnly: Boolean = false,
    val deliveryMode: CameraFrameDeliveryMode = CameraFrameDeliveryMode.SYNC_GL,
    val slowCallbackThresholdMs: Long = 16L,
)
