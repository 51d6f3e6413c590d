/*
 * Output spec of the processed video: size, frame rate, bitrate in kbps and whether the output is
 * mirrored. The camera service keeps it as its independent output config.
 */
package unnamed

data class FrameSpec(
    val width: Int,
    val height: Int,
    val fps: Int,
    val bitrate: Int = 4000,
    val mirrorEnabled: Boolean = false,
) {
    val framesPerSecond: Int get() = fps
}

/** The output spec a camera service holds apart from its capture config. */
typealias IndependentOutputConfig = FrameSpec
typealias FrameSizeSpec = FrameSpec
