/*
 * A texture uploaded from pixel data. released turns true once, and the holder that turns it calls
 * onRelease (TextureMarkUploaded).
 */
package unnamed

import java.util.concurrent.atomic.AtomicBoolean

interface PixelTexture {
    val released: AtomicBoolean

    fun onRelease()
}
