/*
 * Holds the size, frame rate, bitrate and orientation of camera video, and Factory.from builds one
 * by copying the same five fields from a CameraCaptureConfig.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraCaptureOrientation

/**
 * 摄像头视频参数
 * @property width 宽
 * @property height 高
 * @property fps 帧率
 * @property bitrate 码率
 * @property orientation 方向
 *
 */
data class CameraVideoParameters(
    val width: Int,
    val height: Int,
    val fps: Int,
    val bitrate: Int,
    val orientation: CameraCaptureOrientation
) {
    companion object {
        @JvmStatic
        fun from(params: CameraCaptureConfig): CameraVideoParameters {
            // Each field is copied one-to-one, with no checks or scaling.
            return CameraVideoParameters(
                width = params.width,
                height = params.height,
                fps = params.fps,
                bitrate = params.bitrate,
                orientation = params.orientation,
            )
        }
    }
}
