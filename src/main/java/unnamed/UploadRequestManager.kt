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
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import okhttp3.RequestBody.Companion.asRequestBody
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.klog.api.KLog

class UploadRequestManager {

    companion object Tag {
        const val TAG = "UploadRequestManager"
    }

    lateinit var uploadClient: EventReporter
    val requestMap = LinkedHashMap<String, Call?>()
    private val highQueue = ArrayList<FileTransferTask>()
    private val mediumQueue = ArrayList<FileTransferTask>()
    private val normalQueue = ArrayList<FileTransferTask>()

    @Synchronized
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
    @Synchronized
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
            val client = HttpClientHolder.getHttpClient()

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
                uploadInfo.header?.let { headerBuild.headers(it.toHeaders()) }
                headerBuild.url(uploadInfo.url)
                headerBuild.method("POST", body)
                val request = headerBuild.build()
                val url = uploadInfo.url
                // The outcome goes to the reporter (1006 with the reply, 1007 with the error), and
                // the finished url frees its slot for the next queued task.
                val uploadCall = client.newCall(request)
                requestMap.put(uploadInfo.url, uploadCall)
                uploadCall.enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        uploadClient.reportEvent1007(url, e.message ?: "网络联接失败")
                        onRequestDone(url)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        if (response.isSuccessful) {
                            uploadClient.reportEvent1006(url, response.body?.string())
                        } else {
                            uploadClient.reportEvent1007(url, "网络情况异常，http Status Code:${response.code}")
                            response.close()
                        }
                        onRequestDone(url)
                    }
                })
            }
            return true
        } else {
            return false
        }
    }
}
