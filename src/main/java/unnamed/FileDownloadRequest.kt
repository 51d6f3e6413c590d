/*
 * One file for the beauty host's download provider: the name to save it under, the folder and the
 * url.
 */
package unnamed

data class FileDownloadRequest(val fileName: String, val subDir: String, val url: String)

typealias FileDownloadInfo = FileDownloadRequest

/** The default config manager and the unicast effect loader name it so. */
typealias DownloadRequest = FileDownloadRequest
