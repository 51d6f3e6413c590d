/*
 * What a frame provider answers for a texture timestamp: the matching frame (with an optional
 * release hook for its input), no frame yet, or why the frame was refused.
 */
package unnamed

sealed interface FrameResult {
    class Frame(val frame: VideoFrame, val extra: ((VideoInputToken) -> Unit)?) : FrameResult
    object Missing : FrameResult
    class Error(val message: String) : FrameResult
}
