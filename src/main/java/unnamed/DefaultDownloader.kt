/*
 * The update helper's default download callback: it only logs what the download reports.
 */
package unnamed

import java.io.File

class DefaultDownloader : Downloader {
    override fun onDownloadError(e: Exception) {
        Logger2.sharedLogger.e("UpdateHelper", "download error: ${e.message}")
    }

    override fun onDownloadCancel() {
        Logger2.sharedLogger.i("UpdateHelper", "download cancelled")
    }

    override fun onDownloadSuccess(file: File) {
        Logger2.sharedLogger.i("UpdateHelper", "download success: ${file.path}")
    }

    override fun onDownloadProgress(bytesRead: Long, totalBytes: Long) {
        Logger2.sharedLogger.v("UpdateHelper", "download progress: $bytesRead/$totalBytes")
    }
}
