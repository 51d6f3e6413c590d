/*
 * Maps each VideoSource subtype to a Chinese display label; only camera labels include the camera
 * id.
 */
package unnamed

/**
 * 视频源的可读标签。
 */
object SourceLabels {
    fun describe(source: VideoSource): String =
        when (source) {
            is VideoSource.Camera2Source -> "摄像头 ${source.cameraId}"
            is VideoSource.UsbSource -> "USB 输入"
            is VideoSource.FileSource -> "视频文件"
            is VideoSource.ImageSource -> "图片"
        }
}
