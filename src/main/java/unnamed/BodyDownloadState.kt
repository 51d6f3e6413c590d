/*
 * Closed set of download states, so a when over it is exhaustive without else; only Success
 * carries data.
 */
package unnamed

/**
 * Sealed interface representing the different states of a download operation.
 *
 * - [Downloading]: The file is currently being downloaded.
 * - [Success]: The download has completed successfully, with the local file path.
 * - [Failure]: The download has failed.
 */
sealed interface BodyDownloadState {
    data object Downloading : BodyDownloadState
    data class Success(
        val path: String
    ) : BodyDownloadState
    data object Failure : BodyDownloadState
}
