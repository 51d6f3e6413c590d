/*
 * One file for the beauty host's download provider: the name to save it under, the folder and the
 * url.
 */
package unnamed

data class FileDownloadRequest(val fileName: String, val folder: String, val url: String)

typealias FileDownloadInfo = FileDownloadRequest
