/*
 * Packs the three planes of a whole YUV_420_888 frame into NV21: the Y plane, then V and U
 * interleaved at half resolution.
 */
package unnamed

internal object Nv21Converter {
    /** The packing reads the planes in place, so it needs no scratch array. */
    fun planeBytesNeeded(planes: List<YuvPlaneBuffer>, width: Int, height: Int): Int = 0

    /** Fills output and returns it, or null when there are fewer than three planes or output is too small. */
    fun convertPlanes(width: Int, height: Int, planes: List<YuvPlaneBuffer>, output: ByteArray, planeScratch: ByteArray?): ByteArray? {
        if (planes.size < 3 || output.size < width * height * 3 / 2) return null
        copyPlane(planes[0], width, height, output, 0, 1)
        copyPlane(planes[2], width / 2, height / 2, output, width * height, 2)
        copyPlane(planes[1], width / 2, height / 2, output, width * height + 1, 2)
        return output
    }

    private fun copyPlane(plane: YuvPlaneBuffer, w: Int, h: Int, out: ByteArray, offset: Int, step: Int) {
        val src = plane.buffer.duplicate()
        val base = src.position()
        var o = offset
        for (row in 0 until h) for (col in 0 until w) {
            out[o] = src.get(base + row * plane.rowStride + col * plane.pixelStride)
            o += step
        }
    }
}
