/*
 * A download callback whose overrides do almost nothing: status always reads 0 and responses are
 * ignored.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import okhttp3.o

class MultiDownloadTask : UpdateDownloadCallback() {

    /**
     * Volatile, so the value written in onProgress is visible to other threads.
     */
    @Volatile
    private var canceled = false

    var totalLength: Long? = null

    override fun getStatus(): Int {
        return 0
    }

    override fun onResponse(res: o, updateEntity: UpdateEntity) {

    }

    override fun onProgress(progress: Long) {
        // Any progress report logs, marks the task canceled and then throws.
        Logger2.sharedLogger.v("MultiDownload", "OnCancel")
        canceled = true
        throw NullPointerException()
    }

    class DownloadResult {
        override fun toString(): String {
            return "isSuccess: false, exception: null, what: 0"
        }
    }

    class DownloadMarker
    class DownloadPlaceholder
}
