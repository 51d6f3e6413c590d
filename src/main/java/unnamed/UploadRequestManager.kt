/*
 * Uploads files as multipart POST requests while capping tracked requests, holding extra tasks in
 * high, medium and normal priority queues. submitRequest either starts a task or queues it once
 * five requests are tracked, and onRequestDone drops a finished request's entry by its tag and
 * starts the next queued task, high before medium before normal.
 */
package unnamed

import tv.athena.filetransfer.impl.model.FileTransferTask
import java.io.File
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.klog.api.KLog

class UploadRequestManager {

    companion object Tag {
        const val TAG = "UploadRequestManager"
    }

    lateinit var uploadClient: EventReporter
    lateinit var requestMap: LinkedHashMap<String, RequestCall?>
    private lateinit var highQueue: ArrayList<FileTransferTask>
    private lateinit var mediumQueue: ArrayList<FileTransferTask>
    private lateinit var normalQueue: ArrayList<FileTransferTask>

    fun onRequestDone(tag: String) {
        requestMap?.remove(tag)
        try {
            // Each queue is first-in first-out, since removeAt(0) takes the oldest task.
            if (highQueue.size > 0) {
                submitRequest(highQueue.removeAt(0))
            } else if (mediumQueue.size > 0) {
                submitRequest(mediumQueue.removeAt(0))
            } else {
                // When all three queues are empty, removeAt(0) throws IndexOutOfBoundsException,
                // which the catch below logs, so nothing is started.
                submitRequest(normalQueue.removeAt(0))
            }
        } catch (t: Throwable) {
            KLog.e(TAG, t.message ?: "")
        }
    }

    /**
     * Returns false only when the task has no upload info; both a started and a queued task return
     * true.
     */
    fun submitRequest(ne: FileTransferTask): Boolean {
        val uploadInfo = ne.uploadInfo
        if (uploadInfo != null) {
            // The cap counts entries in requestMap, which are keyed by url; for example, with five
            // urls tracked, a sixth task waits in a queue.
            if (requestMap.size >= 5) {
                val type = ne.downloadInfo?.priority
                // A null priority falls to the normal queue.
                if (type == Prioritylevel.MIDDLE) {
                    mediumQueue.add(ne)
                } else if (type == Prioritylevel.HIGH) {
                    highQueue.add(ne)
                } else {
                    normalQueue.add(ne)
                }
                // queued tasks are started later from onRequestDone
                return true
            }

            val items = uploadInfo.multipart
            val client = HttpClientProvider.obtainClient()

            // Every multipart item is sent as its own request carrying the shared form params,
            // headers and url.
            items.forEachIndexed { _, multipart ->
                val file = File(multipart.mFile)
                val builder = MultipartBody.Builder()
                builder.setType(MultipartBody.FORM)
                // A missing part name defaults to file, and a missing content type to
                // application/octet-stream.
                builder.addPart(
                    MultipartBody.Part.createFormData(
                        multipart.mName ?: "file",
                        multipart.mFileName,
                        file.asRequestBody(
                            (multipart.mContentType ?: "application/octet-stream").toMediaType()
                        )
                    )
                )
                uploadInfo.params?.let {
                    for (entry in it.entries) {
                        builder.addFormDataPart(entry.key, entry.value)
                    }
                }

                val body = builder.build()
                val headerBuild = Request.Builder()
                val header = uploadInfo.header
                headerBuild.headers(header.toHeaders())
                headerBuild.url(uploadInfo.url)
                val uploadCallback = UploadItem(this, uploadInfo)
                val requestBody = ProgressRequestBody2()
                requestBody.body = body
                requestBody.progressListener = uploadCallback
                headerBuild.method("POST", requestBody)
                val request = headerBuild.build()
                var request2: HttpCall? = null
                // With no client available, no call is made, yet a null entry is still stored
                // under the url and counts toward the cap.
                if (client != null) {
                    request2 = HttpCall(client, request, false)
                }
                request2?.enqueue(UploadCallbackFactory(this, uploadInfo))
                requestMap.put(uploadInfo.url, request2)
            }
            return true
        } else {
            return false
        }
    }
}
