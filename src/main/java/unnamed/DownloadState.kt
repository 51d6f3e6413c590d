package unnamed

/**
 * Load state of an effect the intelligent shape feature needs: still loading, ready, or failed.
 */
sealed class DownloadState {
    object Loading : DownloadState()
    object Success : DownloadState()
    data class Failed(val message: String?) : DownloadState()
}
