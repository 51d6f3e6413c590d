package unnamed

/** A capture service that can run its frames through the texture pipeline or not. */
interface FramePipelineController {
    fun setTexturePipelineEnabled(enabled: Boolean)
}
