/*
 * Declares a frame step that takes a texture, its matrix, size and output geometry, and returns an
 * Int.
 */
package unnamed

import java.nio.FloatBuffer

interface GeometryFrameProcessor : GpuFrameProcessor {
    companion object

    fun processFrame(
        textureId: Int,
        matrix: FloatBuffer,
        width: Int,
        height: Int,
        geometry: CameraProcessOutputGeometry
    ): Int
}
