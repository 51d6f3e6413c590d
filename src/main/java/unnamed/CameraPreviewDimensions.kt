/*
 * Holds a camera preview width and height as plain integers.
 */
package unnamed

data class CameraPreviewDimensions(
    val width: Int,
    val height: Int
)
