package unnamed

/** Greys out effect thumbnails that are not ready; the list helpers' setGrayscale. */
typealias GrayscaleUtils = RecyclerUtils
