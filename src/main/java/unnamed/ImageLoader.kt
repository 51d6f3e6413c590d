/*
 * Loads the picture of an image video source as decoded pixels at the size and format that a frame
 * request asks for; ImageWorkerFunction hands a request to load.
 */
package unnamed

interface ImageLoader {
    fun load(request: FrameFormat): DecodedImage
}
