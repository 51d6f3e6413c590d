package unnamed

import java.io.File

/** The update downloader the download service hands each download event to, on the main thread. */
interface Downloader {
    fun onDownloadError(e: Exception)
    fun onDownloadCancel()
    fun onDownloadSuccess(file: File)
    fun onDownloadProgress(bytesRead: Long, totalBytes: Long)
}
