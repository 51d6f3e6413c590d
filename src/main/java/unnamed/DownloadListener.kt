package unnamed

/** Told how one material download ends: the saved path, a failure code and message, or a cancel. */
abstract class DownloadListener {
    abstract fun onComplete(path: String)

    abstract fun onFailure(code: Int, error: String?)

    abstract fun onCancel()
}
