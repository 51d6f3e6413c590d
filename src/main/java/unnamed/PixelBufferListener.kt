/*
 * Told each time the frame bridge has a new pixel buffer ready.
 */
package unnamed

fun interface PixelBufferListener {
    fun notifyFrame()
}
