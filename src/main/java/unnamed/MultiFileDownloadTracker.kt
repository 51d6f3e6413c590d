/*
 * Tracks a batch of downloads by url and reports one combined result. takeDownload removes an
 * entry under the write lock, and notifyIfDone calls back once none remain.
 */
package unnamed

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IMultipleFileTransferCallback

/**
 *
 * 多文件下载完成追踪器
 */
class MultiFileDownloadTracker(
    downloads: List<DownloadInfo>,
    val callback: IMultipleFileTransferCallback
) {

    val pendingDownloads = linkedMapOf<String?, DownloadInfo>()
    val failedDownloads = mutableListOf<DownloadInfo>()
    val lock = ReentrantReadWriteLock(true) // 读写锁确保同步
    private var notified = false

    init {
        // Entries sharing a url keep only the last one; a null url is a valid key.
        downloads.forEach { pendingDownloads[it.url] = it }
    }

    fun takeDownload(url: String?): DownloadInfo? {
        lock.writeLock().withLock {
            return pendingDownloads.remove(url)
        }
    }

    /**
     * 没有剩余任务时回调下载结果
     */
    fun notifyIfDone() {
        val done = lock.writeLock().withLock {
            if (pendingDownloads.isEmpty() && !notified) {
                notified = true
                true
            } else false
        }
        if (done) {
            // With no failures, success is reported with an empty list.
            if (failedDownloads.isEmpty()) callback.onComplete(true, arrayListOf())
            else callback.onComplete(false, failedDownloads)
        }
    }

}
