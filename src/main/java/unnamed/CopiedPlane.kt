package unnamed

/** A copy of one image plane's bytes, with the plane's row and pixel stride. */
class CopiedPlane(val bytes: ByteArray, val rowStride: Int, val pixelStride: Int)
