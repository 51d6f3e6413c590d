/*
 * The frame bridge's pixel-buffer sink (the NDI output): its pixel-buffer stage hands it each
 * rendered frame, and notifyFrame tells it that the output size changed.
 */
package unnamed

import com.pelmezo.livesdk.video.ThunderVideoFrame

interface PixelBufferListener {
    fun notifyFrame()

    /** [processed] is false from the Thunder callback path, whose picture is in the bound framebuffer. */
    fun onVideoFrame(frame: ThunderVideoFrame, processed: Boolean)
}
