/*
 * Runs the download tasks of the file transfer service. startTask opens an OkHttp call for the
 * task's url, keyed in calls by url; a resumable task continues its .tmp file through a Range
 * header. DownloadCallback writes the body, reports through eventReporter and removes the call
 * through removeRequest when it ends.
 */
package unnamed

import java.io.File
import java.util.Collections
import okhttp3.Call
import okhttp3.Request
import kotlin.jvm.internal.Ref
import tv.athena.filetransfer.impl.download.DownloadCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.klog.api.KLog

class DownloadRequestManager {

    lateinit var reporter: EventReporter
    val eventReporter: EventReporter get() = reporter

    /** Running calls, keyed by url; synchronized, as OkHttp callback threads remove them. */
    val calls: MutableMap<String, Call?> = Collections.synchronizedMap(LinkedHashMap<String, Call?>())
    val callMap: MutableMap<String, Call?> get() = calls

    /** Returns false only when the task carries no download info. */
    fun startTask(task: FileTransferTask): Boolean {
        val info = task.downloadInfo ?: return false
        val filePath = info.filePath + File.separator + info.fileName
        val tempFile = Ref.ObjectRef<File?>().apply { element = File("$filePath.tmp") }
        val downloadedLength = Ref.LongRef()
        val builder = Request.Builder().url(info.url)
        val temp = tempFile.element!!
        if (info.isContinuing == true && temp.isFile) {
            downloadedLength.element = temp.length()
            builder.header("RANGE", "bytes=${downloadedLength.element}-")
        } else {
            temp.parentFile?.mkdirs()
            if (temp.exists()) temp.delete()
            temp.createNewFile()
        }
        KLog.i(TAG, "startTask url=${info.url} from=${downloadedLength.element}")
        val call = HttpClientHolder.getHttpClient().newCall(builder.build())
        calls[info.url] = call
        call.enqueue(DownloadCallback(this, info.url, downloadedLength, tempFile, filePath))
        return true
    }

    companion object {
        private const val TAG = "DownloadRequestManager"

        @JvmStatic
        fun removeRequest(manager: DownloadRequestManager, url: String) {
            manager.calls.remove(url)
        }
    }
}
