/*
 * Declares per-task transfer callbacks: progress, completion with a file path, failure with a
 * code, cancel and pause.
 */
package tv.athena.filetransfer.api

/**
 * 单个传输任务的回调，回调在主线程
 */
interface IFileTransferCallback {
    fun onProgressChange(progress: Int)

    fun onComplete(filePath: String)

    fun onFailure(errorCode: Int, errorMsg: String)

    fun onCanceled()

    fun onPaused()
}
