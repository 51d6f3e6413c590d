/*
 * Output size plus two render slots, all defaulting to zero and false.
 */
package unnamed

data class CameraProcessOutputGeometry(
    val outputWidth: Int = 0,
    val outputHeight: Int = 0,
    val processorToOutput: RenderSlot = RenderSlot(0, false),
    val outputToPreview: RenderSlot = RenderSlot(0, false),
)
