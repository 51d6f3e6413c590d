/*
 * Immutable set of three camera mirroring flags, all false by default.
 */
package unnamed

data class CameraBeautyMirrorState(
    val isFrontCamera: Boolean = false,
    val previewMirrored: Boolean = false,
    val processedOutputMirrored: Boolean = false
)
