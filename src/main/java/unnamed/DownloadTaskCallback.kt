/*
 * Forwards download start, progress, error and success events to the downloader's optional
 * callback and does nothing when that callback is null. After an error or a success it resets the
 * downloader's finished flag to false.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity

import java.io.File

class DownloadTaskCallback(private val downloader: AppUpdateDownloader) : DownloadCallback {
    override fun onProgress(current: Long, total: Long) {
        downloader.callback?.onProgress(current, total)
    }

    override fun onError(e: Exception?) {
        downloader.callback?.onError(e)
        downloader.finished = false
    }

    override fun onDownloadComplete(entity: UpdateEntity, filePath: File?) {
        downloader.callback?.onDownloadComplete(entity, filePath)
        downloader.finished = false
    }

    override fun onStart() {
        Logger2.sharedLogger.d("DefaultDownloader", "onStart")
        downloader.callback?.onStart()
    }
}
