/*
 * Packs and uploads one feedback. The feedback's images are copied into the temp folder
 * (logText) as upload_img files; the app's log files of the feedback's time window (FileFilter)
 * and its extra files go with them into one zip under requestTag (LogUploadUtil.collectLogBySize).
 * The zip is posted with the feedback's fields to its upload url (or to the one the setting
 * feedback.upload.url names, a system property) through the file transfer service, and
 * LogUploadCallback reports the outcome to the feedback's listener. When no zip can be made, or
 * there is no upload url or transfer service, the listener hears a failure.
 */
package tv.athena.feedback.hide.logupload

import java.io.File
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logupload.filter.FileFilter
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.Multipart
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutineTask
import unnamed.AxisCenter
import unnamed.ContextHolder
import unnamed.LogUploadCallback
import unnamed.LogUploadUtil

class LogUploadTask {
    lateinit var feedbackData: FeedbackData

    /** Folder the zip is written to. */
    var requestTag: String = ""

    /** Temp folder the images are gathered in; it is removed once zipped. */
    var logText: String = ""

    fun execute() {
        val task = CoroutineTask<String?>({ pack() })
        task.onSuccess = { zipPath ->
            if (zipPath == null) {
                fail(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail, ERR_NO_ZIP)
            } else {
                uploadFile(this, zipPath)
            }
        }
        task.onError = { e ->
            KLog.e(TAG, "pack failed", e)
            fail(FeedbackData.FeedbackStatusListener.FailReason.CollectLogFail, ERR_NO_ZIP)
        }
        task.start()
    }

    private fun pack(): String? {
        val data = feedbackData
        val tempDir = File(logText).apply { mkdirs() }
        val resolver = ContextHolder.getAppContext().contentResolver
        data.imagePathlist?.forEachIndexed { i, path ->
            val src = File(path)
            if (src.exists()) src.copyTo(File(tempDir, "upload_img_${i}_${src.name}"), true)
        }
        data.uriPathlist?.forEachIndexed { i, uri ->
            resolver.openInputStream(uri)?.use { input ->
                File(tempDir, "upload_img_uri_$i.jpg").outputStream().use { input.copyTo(it) }
            }
        }
        val logs = AxisCenter.getServiceUnique(ILogService::class.java)?.fileLogList()?.toMutableList()
            ?: mutableListOf<File>()
        val majorLogs = mutableListOf<File>()
        val files = FileFilter.filterFilesByTime(logs, majorLogs, data.logTimeStart, data.logTimeEnd).toMutableList()
        data.externPathlist?.let { files.addAll(it) }
        data.customPathlist?.let { files.addAll(it) }
        KLog.i(TAG, "pack logs=${files.size}, major=${majorLogs.size}")
        return LogUploadUtil.collectLogBySize(
            tempDir.absolutePath, files.toTypedArray(), ArrayList<File?>(majorLogs), requestTag, data.uidLong
        )
    }

    private fun fail(reason: FeedbackData.FeedbackStatusListener.FailReason, code: Int) {
        feedbackData.statusListener?.onFailure(reason, code)
    }

    companion object {
        private const val TAG = "feedback_LogUploadTask"
        private const val ERR_NO_ZIP = -1
        private const val ERR_NO_UPLOAD = -2

        /** Retries of the current upload (LogUploadCallback). */
        var UPLOADCOUNT = 0

        fun uploadFile(task: LogUploadTask, uploadPath: String) {
            val data = task.feedbackData
            val url = System.getProperty("feedback.upload.url") ?: data.uploadUrl
            val service = AxisCenter.getServiceUnique(IFileTransferService::class.java)
            if (url.isNullOrEmpty() || service == null) {
                KLog.e(TAG, "uploadFile: no url or transfer service")
                task.fail(FeedbackData.FeedbackStatusListener.FailReason.UploadFail, ERR_NO_UPLOAD)
                return
            }
            val params = hashMapOf(
                "appId" to data.appId,
                "uid" to data.uid,
                "yyId" to data.yyId,
                "guid" to data.guid,
                "hdid" to (data.hdid ?: ""),
                "feedbackMsg" to data.feedbackMsg,
                "contactInfo" to data.contactInfo,
                "marketChannel" to data.marketChannel,
                "taskId" to data.taskId
            )
            val file = File(uploadPath)
            val multipart = Multipart(uploadPath, file.name, "application/zip", "file")
            service.uploadFile(UploadInfo(url, arrayListOf(multipart), params), LogUploadCallback(task, uploadPath))
        }
    }
}
