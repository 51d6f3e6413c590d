/*
 * Uploads only when no process is still pending and the timeout path has not already run.
 */
package tv.athena.feedback.hide.logflush

/**
 * 没有待响应的进程且未强制开始时，开始打包上传。
 */
internal class IdleUploadRunnable(private val task: LogFlushTask) : Runnable {
    override fun run() {
        if (task.responseProcesses.size == 0 && !task.forceStartRequested) {
            task.packAndUploadLogs()
        }
    }
}
