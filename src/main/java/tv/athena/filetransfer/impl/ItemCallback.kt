/*
 * Turns the single-download events of one item in a multi-file download into updates on the shared
 * tracker. Progress is forwarded only while the URL is still in pendingDownloads. Completion and
 * failure go through takeDownload, so each item reports one final result at most, and the tracker
 * then checks whether the whole batch is done. Pause and cancel events are ignored.
 */
package tv.athena.filetransfer.impl

import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import unnamed.MultiFileDownloadTracker

class ItemCallback(val info: DownloadInfo, val tracker: MultiFileDownloadTracker, val callback: IMultipleFileTransferCallback) : IFileTransferCallback {
  override fun onProgressChange(progress: Int) {
    val downloadInfo = info
    val url = downloadInfo.url
    val lock =  tracker.lock
    lock.readLock().lock()
    // The read lock covers only the map lookup, and the progress callback runs after the lock is
    // released.
    val pending = try {
      tracker.pendingDownloads[url]
    } finally {
      lock.readLock().unlock()
    }
    if (pending != null) {
      tracker.callback.onSingleProgressChange(url, progress)
    }
  }

  override fun onPaused() {
  }

  override fun onCanceled() {
  }

  override fun onComplete(filePath: String) {
    val downloadInfo = info
    val id = downloadInfo.url

    // A null result means the item was already settled, so no second result is reported.
    // notifyIfDone still runs.
    if (tracker.takeDownload(id) != null) {
      tracker.callback.onSingleComplete(id, filePath)
    }
    tracker.notifyIfDone()
  }

  override fun onFailure(code: Int, reason: String) {
    val downloadInfo = info
    val id = downloadInfo.url
    if (tracker.takeDownload(id) != null) {
      tracker.callback.onSingleFail(id, code, reason)
      // The item is added to failedDownloads only when this call settled the item.
      tracker.failedDownloads.add(downloadInfo)
    }
    tracker.notifyIfDone()
  }
}
