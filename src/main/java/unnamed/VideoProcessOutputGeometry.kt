/*
 * Where a processed frame goes: the output size, and the render slots that turn the processor's
 * frame into the output and the output into the preview.
 */
package unnamed

data class VideoProcessOutputGeometry(
    val outputWidth: Int = 0,
    val outputHeight: Int = 0,
    val processorSlot: RenderSlot = RenderSlot(0, false),
    val previewSlot: RenderSlot = RenderSlot(0, false),
)
