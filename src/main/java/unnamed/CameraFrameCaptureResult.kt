/*
 * Holds a capture status with an optional bitmap and an optional integer result.
 */
package unnamed

import android.graphics.Bitmap
import com.yy.yycampro.camera.api.CameraFrameCaptureStatus

data class CameraFrameCaptureResult(
    val status: CameraFrameCaptureStatus,
    val bitmap: Bitmap?,
    val platformResult: Int?
)
