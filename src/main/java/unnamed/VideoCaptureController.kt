/*
 * Sets camera capture format and orientation, and asks whether a given width, height and frame
 * rate are supported.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation

interface VideoCaptureController {
    fun setCaptureFormat(captureFormat: CameraCaptureFormat): Int
    fun getVideoFormatSupport(width: Int, height: Int, fps: Int): VideoFormatSupport?
    fun setVideoCaptureOrientation(orientation: CameraCaptureOrientation): Int
    val videoCaptureOrientation: CameraCaptureOrientation
}
