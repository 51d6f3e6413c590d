/*
 * Hands out the camera's YUV frames: the observer that gets them, their output mode, and the
 * capture orientation they come in.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraYuvOutputMode

interface YuvFrameProvider {
    val videoCaptureOrientation: CameraCaptureOrientation

    fun getYuvOutputMode(): CameraYuvOutputMode

    fun setYuvOutputMode(mode: CameraYuvOutputMode)

    fun setYuvFrameObserver(observer: YuvFrameObserver?)
}
