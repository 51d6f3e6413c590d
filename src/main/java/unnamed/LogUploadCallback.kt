/*
 * Handles file-transfer callbacks for one log upload. Progress and completion go to the task's
 * status listener, and the file at uploadPath is deleted once the transfer completes, is cancelled
 * or finally fails. The retry counter is the shared static LogUploadTask.UPLOADCOUNT, which is
 * reset to zero on completion and on final failure.
 */
package unnamed

import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.klog.api.KLog
import tv.athena.util.file.FileUtils

internal class LogUploadCallback(
    private val task: LogUploadTask,
    private val uploadPath: String
) :
    IFileTransferCallback {
    override fun onProgressChange(size: Int) {
        task.feedbackData.statusListener?.onProgressChange(size)
    }

    override fun onComplete(path: String) {
        LogUploadTask.UPLOADCOUNT = 0
        KLog.i("feedback_LogUploadTask", "onComplete : $path")
        task.feedbackData.statusListener?.onComplete()
        FileUtils.FileOps.deleteFile(uploadPath)
    }

    override fun onFailure(errCode: Int, msg: String) {
        KLog.i("feedback_LogUploadTask", "onFailure :$msg ($errCode)")
        // 错误码为 3 时最多重传两次
        if (errCode == 3 && LogUploadTask.UPLOADCOUNT < 2) {
            LogUploadTask.UPLOADCOUNT++
            KLog.i(
                "feedback_LogUploadTask", "onFailure try upload UPLOADCOUNT: "
                        + LogUploadTask.UPLOADCOUNT + " 次"
            )
            LogUploadTask.uploadFile(task, uploadPath)
        } else {
            LogUploadTask.UPLOADCOUNT = 0
            task.feedbackData.statusListener?.onFailure(
                FeedbackData.FeedbackStatusListener.FailReason.UploadFail,
                errCode
            )
            FileUtils.FileOps.deleteFile(uploadPath)
        }
    }

    override fun onCanceled() {
        KLog.i("feedback_LogUploadTask", "onCanceled")
        FileUtils.FileOps.deleteFile(uploadPath)
    }

    override fun onPaused() {
        KLog.i("feedback_LogUploadTask", "onPaused")
    }
}
