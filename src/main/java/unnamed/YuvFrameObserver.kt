/*
 * Receives each camera YUV frame with its size, format, timestamps and camera facing.
 */
package unnamed

fun interface YuvFrameObserver {
    fun onYuvFrame(event: BeautyEvent)
}
