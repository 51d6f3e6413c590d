/*
 * Per-engine scratch state for turning camera I420 frames into NV21: the reused output buffer,
 * the converter and a failure count the engine uses to rate-limit its warnings.
 */
package tv.athena.live.videoeffect.engine

internal class CameraFrameYuvConverter {
    /** Reallocated by the engine only when the frame size changes. */
    var nv21Buffer: ByteArray? = null
    var errorCount = 0
    val yuvConverter = YuvConverter()

    class YuvConverter {
        /**
         * Copies the Y plane and interleaves the V and U planes (V first) behind it. Returns 0 on
         * success and -1 when either buffer is too small for width x height.
         */
        fun convertI420ToNV21(i420: ByteArray, nv21: ByteArray?, width: Int, height: Int): Int {
            val ySize = width * height
            val chromaSize = ySize / 4
            if (nv21 == null || width <= 0 || height <= 0 || i420.size < ySize + 2 * chromaSize || nv21.size < ySize + 2 * chromaSize) {
                return -1
            }
            System.arraycopy(i420, 0, nv21, 0, ySize)
            val uStart = ySize
            val vStart = ySize + chromaSize
            for (i in 0 until chromaSize) {
                nv21[ySize + 2 * i] = i420[vStart + i]
                nv21[ySize + 2 * i + 1] = i420[uStart + i]
            }
            return 0
        }
    }
}
