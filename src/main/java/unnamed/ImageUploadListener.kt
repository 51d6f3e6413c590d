package unnamed

/** Receives the URL of an uploaded image once the host's image upload completes. */
abstract class ImageUploadListener {
    abstract fun onComplete(imageUrl: String)
}
