/*
 * Downloads the update package of an UpdateEntity, telling the listener about progress and the
 * outcome; resumeDownload reports the progress of the running download again.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

interface DownloadTask {
    fun startDownload(updateEntity: UpdateEntity, updateDownloadListener: Listener)

    fun resumeDownload()

    interface Listener {
        fun onFailure(e: Exception)
        fun onCancel()
        fun onSuccess(file: File)
        fun onProgress(bytesRead: Long, totalBytes: Long)
    }
}
