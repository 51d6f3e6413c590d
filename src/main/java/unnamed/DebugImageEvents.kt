/*
 * The overlay-control debug panel's view of an image source: the images it holds and removal by
 * id, plus the callbacks it sends when an image is added, resized (as a share of the container),
 * removed or clicked.
 */
package unnamed

interface DebugImageEvents {
    fun getImages(): List<ImageInfo>

    fun removeImage(id: String)

    interface Listener {
        fun onImageAdded(id: String, image: ImageInfo)
        fun onResized(id: String, widthPercent: Float, heightPercent: Float)
        fun onImageRemoved(id: String)
        fun onImageClicked(id: String)
    }
}
