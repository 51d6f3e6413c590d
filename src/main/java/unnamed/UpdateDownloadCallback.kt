/*
 * Callback contract for a download: response with its update entity, progress in bytes read, and
 * status.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.IOException

abstract class UpdateDownloadCallback {
    abstract fun onResponse(updateFile: okhttp3.Request, updateEntity: UpdateEntity)

    @Throws(IOException::class)
    abstract fun onProgress(dataBytesRead: Long)

    abstract fun getStatus(): Int
}
