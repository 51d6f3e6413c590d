/*
 * Receives each processed video frame a VideoFrameSource publishes.
 */
package unnamed

fun interface VideoFrameListener {
    fun onVideoFrameAvailable(frame: VideoTextureFrame)
}
