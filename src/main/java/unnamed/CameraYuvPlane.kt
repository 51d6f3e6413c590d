package unnamed

import java.nio.ByteBuffer

/**
 * 单个 YUV 平面的描述
 * @property buffer 平面的字节缓冲区
 * @property rowStride 平面行之间的字节数
 * @property pixelStride 相邻像素之间的字节数
 */
data class CameraYuvPlane(
    val buffer: ByteBuffer,
    val rowStride: Int,
    val pixelStride: Int
)
