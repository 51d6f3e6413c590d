/*
 * Outcome of one call into a camera frame processor: whether it processed (drew) the frame, and
 * whether the camera pipeline may safely go on with its GL state afterwards. The processor's
 * lifecycle callbacks answer with the same (CameraProcessorCallbackResult).
 */
package unnamed

data class FrameProcessorImpl2(val processed: Boolean, val continuationSafe: Boolean) {
    companion object Factory {
        /** The processor is not ready: nothing drawn, the pipeline goes on. */
        @JvmField val UNAVAILABLE = FrameProcessorImpl2(false, true)
        @JvmField val CONTINUATION_SAFE = FrameProcessorImpl2(false, true)

        @JvmStatic fun createUnsafe() = FrameProcessorImpl2(false, false)
    }
}

typealias CameraProcessorCallbackResult = FrameProcessorImpl2
