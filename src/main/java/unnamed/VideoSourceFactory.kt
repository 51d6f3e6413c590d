/*
 * Makes the running input (a camera, a USB camera, an image...) for a requested video source.
 */
package unnamed

fun interface VideoSourceFactory {
    fun create(source: VideoSource): CacheKey
}
