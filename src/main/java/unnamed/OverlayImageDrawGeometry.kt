/*
 * Holds vertex and texture coordinate arrays, a rotation in radians, and a center point.
 */
package unnamed

internal data class OverlayImageDrawGeometry(
    val vertexCoordinates: FloatArray,
    val textureCoordinates: FloatArray,
    val rotationRadians: Float,
    val centerX: Float,
    val centerY: Float,
)
