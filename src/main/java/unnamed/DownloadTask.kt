/*
 * Downloads the update package of an UpdateEntity, telling the listener about progress and the
 * outcome; cancel stops the running download, keeping its progress to resume from.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

interface DownloadTask {
    fun startDownload(updateEntity: UpdateEntity, updateDownloadListener: Listener)

    fun cancel()

    interface Listener {
        fun onFailure(e: Exception)
        fun onStart()
        fun onSuccess(file: File)
        fun onProgress(bytesRead: Long, totalBytes: Long)
    }
}
