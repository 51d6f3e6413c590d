/*
 * One capture format the UVC camera is set to, with the frame-rate range asked of it.
 */
package unnamed

data class CameraConfig(
    val format: UsbCaptureFormat,
    val minFps: Int,
    val maxFps: Int,
)
