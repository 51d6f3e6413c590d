/*
 * Declares batch-download callbacks: per-url progress, success and failure, then one closing call
 * telling whether the batch succeeded and listing the failed downloads.
 */
package tv.athena.filetransfer.api

/**
 * 批量下载回调：单个文件的进度/结果，以及整批结束时的结果（失败的任务列表）
 */
interface IMultipleFileTransferCallback {
    fun onSingleProgressChange(url: String, progress: Int)

    fun onSingleComplete(url: String, filePath: String)

    fun onSingleFail(url: String, errorCode: Int, errorMsg: String)

    fun onComplete(success: Boolean, failList: List<DownloadInfo>)
}
