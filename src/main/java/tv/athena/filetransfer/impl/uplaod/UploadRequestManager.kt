/*
 * Runs multipart file uploads over OkHttp, with at most five calls tracked at once, and parks
 * extra tasks in three priority lists. uploadRequest either queues a task or builds one POST per
 * multipart entry and enqueues it. Each OkHttp callback reports to callback and then calls
 * onUploadFinished. That method drops the URL from calls and starts the next queued task, taking
 * high before middle before low. Both methods lock the instance, so queue and map changes from
 * OkHttp threads do not interleave. Every lateinit field must be assigned before the first call,
 * or the access throws.
 */
package tv.athena.filetransfer.impl.uplaod

import java.io.File
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.impl.download.DownloadRequestCallback
import tv.athena.filetransfer.impl.http.HttpManager
import tv.athena.filetransfer.impl.http.IProgressListener
import tv.athena.filetransfer.impl.http.ProgressRequestBody
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.klog.api.KLog

class UploadRequestManager {

    /**
     * Calls in flight, keyed by upload URL. Its size is the count checked against the limit of
     * five, so it counts distinct URLs.
     */
    lateinit var calls: LinkedHashMap<String, Call?>
    lateinit var lowPriorityQueue: ArrayList<FileTransferTask>
    lateinit var middlePriorityQueue: ArrayList<FileTransferTask>
    lateinit var highPriorityQueue: ArrayList<FileTransferTask>
    lateinit var callback : DownloadRequestCallback

    /**
     * Runs on OkHttp callback threads. When all three lists are empty, removeAt(0) on the low list
     * throws IndexOutOfBoundsException, which the catch logs, so nothing new starts.
     */
    @Synchronized
    fun onUploadFinished(url: String) {
        val mpq = middlePriorityQueue
        val hpq = highPriorityQueue
        val c = calls
        c.remove(url)
        try {
            when {
                // A dequeued task goes back through uploadRequest, so it is queued again if calls
                // is still at the limit.
                hpq.size > 0 -> uploadRequest(hpq.removeAt(0))
                mpq.size > 0 -> uploadRequest(mpq.removeAt(0))
                else -> uploadRequest(lowPriorityQueue.removeAt(0))
            }
        } catch (e: Throwable) {
            KLog.e(TAG, e.message ?: "")
        }
    }

    /**
     * Returns false only when the task has no uploadInfo, and true when it is queued or started.
     * It is reentered from onUploadFinished, which already holds the same lock.
     */
    @Synchronized
    fun uploadRequest(task: FileTransferTask): Boolean {
        val uploadInfo = task.uploadInfo ?: return false
        //判断当前上传数量是否到达上限，如果达到上限就保存到队列中
        if (calls.size >= 5) {
            // Priority is read from downloadInfo. A null downloadInfo, or any level other than
            // MIDDLE or HIGH, sends the task to the low list.
            val priority = task.downloadInfo?.priority
            when {
                priority == Prioritylevel.MIDDLE ->
                    middlePriorityQueue.add(task)
                priority == Prioritylevel.HIGH ->
                    highPriorityQueue.add(task)
                else ->
                    lowPriorityQueue.add(task)
            }
            return true
        }

        // Each multipart entry gets its own request, with one file part plus every params entry as
        // a text field. The part name defaults to "file" and the media type to
        // application/octet-stream.
        for (formFile in uploadInfo.multipart) {
            val file = File(formFile.mFile)
            val requestBody: RequestBody =
                    MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart(formFile.mName ?: "file", formFile.mFileName,
                                    file.asRequestBody((formFile.mContentType
                                            ?: "application/octet-stream").toMediaType()))
                            .apply {
                                uploadInfo.params?.entries?.forEach { entry ->
                                    this.addFormDataPart(entry.key, entry.value)
                                }
                            }.build()
            val request = Request.Builder()
                    .headers(uploadInfo.header.toHeaders())
                    .url(uploadInfo.url)
                    .post(
                            ProgressRequestBody(
                                    requestBody,
                                    object : IProgressListener {
                                        override fun onProgress(progress: Int) {
                                        }
                                    })
                    )
                    .build()
            // With no client the call is null, so nothing is sent and no entry is stored under
            // the URL.
            val call = HttpManager.getClient()?.newCall(request)
            call?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    callback.onFailure(uploadInfo.url, e.message ?: "网络联接失败")
                    onUploadFinished(uploadInfo.url)
                }

                override fun onResponse(call: Call, response: Response) {
                    // The body is read fully as a string before the finally block closes the
                    // response, and onUploadFinished runs there even if the callback throws.
                    try {
                        if (response.isSuccessful) {
                            callback.onSuccess(uploadInfo.url, response.body?.string() ?: "")
                        } else {
                            callback.onFailure(uploadInfo.url, "网络情况异常，http Status Code:${response.code}")
                        }
                    } finally {
                        response.close()
                        onUploadFinished(uploadInfo.url)
                    }
                }
            })
            if (call != null) calls[uploadInfo.url] = call
        }
        return true
    }

    companion object {
        private const val TAG = "UploadRequestManager"
    }
}
