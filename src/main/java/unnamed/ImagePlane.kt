/*
 * Describes one plane of image data by its buffer and its row and pixel strides. equals and
 * hashCode use the same three fields, so equal planes always hash alike. ByteBuffer equality and
 * hash depend on the remaining bytes, not identity, so moving the buffer's position changes both.
 */
package unnamed

import java.nio.ByteBuffer

class ImagePlane(
    val rowStride: Int,
    val pixelStride: Int,
    val bytes: ByteBuffer
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other !is ImagePlane) return false
        if (bytes != other.bytes) return false
        if (rowStride != other.rowStride) return false
        return pixelStride == other.pixelStride
    }

    override fun hashCode(): Int {
        var result = bytes.hashCode()
        result = 31 * result + rowStride
        result = 31 * result + pixelStride
        return result
    }

    override fun toString(): String {
        return "FileImagePlane(bytes=$bytes, rowStride=$rowStride, pixelStride=$pixelStride)"
    }
}
