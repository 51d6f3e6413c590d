/*
 * Frame-rate range handed to the camera before applyPreviewParams.
 */
package unnamed

data class PreviewRate(val minFps: Int, val maxFps: Int)
