/*
 * Timeout path: sets forceStartRequested, which disables IdleUploadRunnable, then packs and
 * uploads without waiting for pending processes.
 */
package tv.athena.feedback.hide.logflush

import tv.athena.klog.api.KLog

/**
 * 超时后强制开始打包上传。
 */
internal class ForceUploadRunnable(private val task: LogFlushTask) : Runnable {
    override fun run() {
        KLog.w(LOG_FLUSH_TASK_TAG, "forceStartUploadRunnable")
        task.forceStartRequested = true
        task.packAndUploadLogs()
    }
}
