/*
 * Frame size and UVC frame format (0 YUYV, 1 MJPEG) handed to the camera before applyPreviewParams.
 */
package unnamed

data class FrameSizeCompat(val width: Int, val height: Int, val frameFormat: Int)
