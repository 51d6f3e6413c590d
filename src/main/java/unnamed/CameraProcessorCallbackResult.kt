/*
 * Outcome of one call into a camera frame processor: whether it processed (drew) the frame, and
 * whether the camera pipeline may safely go on with its GL state afterwards. The processor's
 * lifecycle callbacks answer with the same.
 */
package unnamed

data class CameraProcessorCallbackResult(val processed: Boolean, val continuationSafe: Boolean) {
    companion object Factory {
        /** The processor is not ready: nothing drawn, the pipeline goes on. */
        @JvmField val UNAVAILABLE = CameraProcessorCallbackResult(false, true)
        @JvmField val CONTINUATION_SAFE = CameraProcessorCallbackResult(false, true)

        @JvmStatic fun createUnsafe() = CameraProcessorCallbackResult(false, false)
    }
}
