package unnamed

/** Pixel size of an image sticker as the effect engine reports it. */
data class ImageProperty(val width: Int, val height: Int)
