/*
 * Holds an immutable value snapshot of one camera's lens properties, with the value-based equality
 * and copy that a data class provides.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraLensFacing

data class CameraLensInfo(
    val cameraId: String,
    val facing: CameraLensFacing,
    val focalLengths: List<Float>,
    val logicalMultiCamera: Boolean,
    val physicalCameraIds: List<String>,
    val sensorOrientation: Int,
)
