/*
 * Listener of one app-update download: its start, progress, failure, and the finished package.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File

interface DownloadCallback {
    fun onStart()
    fun onProgress(current: Long, total: Long)
    fun onError(e: Exception?)
    fun onDownloadComplete(entity: UpdateEntity, file: File?)
}
