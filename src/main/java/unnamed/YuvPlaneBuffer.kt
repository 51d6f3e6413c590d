/*
 * Pairs a ByteBuffer with the row stride and pixel stride used to address it.
 */
package unnamed

import java.nio.ByteBuffer

data class YuvPlaneBuffer(
    val buffer: ByteBuffer,
    val rowStride: Int,
    val pixelStride: Int,
)
