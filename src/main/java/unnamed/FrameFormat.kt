/*
 * Requested frame format of a video source: size, rate and rotation, plus what the pipeline must
 * provide for it (a texture, scaling) and whether frames come mirrored.
 */
package unnamed

data class FrameFormat(
    val width: Int,
    val height: Int,
    val fps: Int,
    val rotationDegrees: Int = 0,
    val textureRequired: Boolean = false,
    val scalingRequired: Boolean = false,
    val mirrored: Boolean = false,
) {
    /** Sources cap at the requested rate. */
    val maxFps: Int get() = fps

    fun pixelCount(): Int = width * height
}
