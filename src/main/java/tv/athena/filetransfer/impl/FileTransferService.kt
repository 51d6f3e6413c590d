/*
 * Queues uploads and downloads by registering a callback with ClientMessageManager under the task URL,
 * then sending it a Bundle with a numeric message code. Transfer control also goes through send:
 * pause, cancel and continuing each pass a URL with a status code. For a multi-file download, each
 * item is wrapped in an ItemCallback that shares one MultiFileDownloadTracker, so every item's
 * result is collected against the whole list. init starts ClientMessageManager. unInit unbinds its
 * service connection only while it is running.
 */
package tv.athena.filetransfer.impl

import android.os.Bundle
import okhttp3.OkHttpClient
import tv.athena.annotation.ServiceRegister
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.ErrorCode
import tv.athena.filetransfer.api.IFileTransferCallback
import tv.athena.filetransfer.api.IFileTransferService
import tv.athena.filetransfer.api.IMultipleFileTransferCallback
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.util.ClientMessageManager
import tv.athena.klog.api.KLog
import unnamed.HttpClientHolder
import unnamed.Initializable
import unnamed.MultiFileDownloadTracker

@ServiceRegister(serviceInterface = IFileTransferService::class)
class FileTransferService : IFileTransferService, Initializable {
  companion object {
    private const val TAG = "DownloadService"
  }

  /**
   * The isRunning flag is cleared after unbinding, so a second call does nothing.
   */
  override fun unInit() {
    ClientMessageManager.unbindService()
  }

  override fun init() {
    KLog.i(TAG, "--------------------FileTransferService init --------------")
    ClientMessageManager.bindService()
  }

  override fun uploadFile(uploadInfo: UploadInfo, callback: IFileTransferCallback) {
    KLog.d(TAG, "接收上传任务")
    ClientMessageManager.run {
      if (bound) {
        return@run
      }

    }
    // If addTask returns false, the URL is treated as already queued. The callback then gets
    // onFailure with EXITED, and nothing is sent.
    if (ClientMessageManager.addCallback(uploadInfo.url, callback)) {
      //发送任务
      val bundle = Bundle()
      bundle.putParcelable("upload_info", uploadInfo)
      // An upload uses code 2002 with the key "upload_info". Downloads use 2001 with
      // "download_info".
      ClientMessageManager.sendMessageToService(bundle, 2002)
    } else {
      callback.onFailure(ErrorCode.EXITED, "任务以存在队列中，请勿重复执行任务。")
      KLog.e(TAG, "任务以存在队列中，请耐心等候。")
    }

  }

  override fun downloadFile(downloadInfo: DownloadInfo, callback: IFileTransferCallback) {
    ClientMessageManager.run {
      if (bound) {
        return@run
      }
    }

    if (ClientMessageManager.addCallback(downloadInfo.url, callback)) {
      //发送任务
      val bundle = Bundle()
      bundle.putParcelable("download_info", downloadInfo)
      ClientMessageManager.sendMessageToService(bundle, 2001)
    } else {
      // Unlike uploadFile, a rejected download is only logged, and its callback is never notified.
      KLog.e(TAG, "任务以存在队列中，请耐心等候。")
    }
  }

  override fun downloadMultipleFiles(downloadInfoList: List<DownloadInfo>, callback: IMultipleFileTransferCallback) {
    // Every queued item's ItemCallback reports to this one tracker, so per-item results roll up
    // into one result for the batch.
    val tracker = MultiFileDownloadTracker(downloadInfoList, callback)

    for (downloadInfo in downloadInfoList) {
      ClientMessageManager.run {
        if (bound) {
          return@run
        }
      }
      if (ClientMessageManager.addCallback(downloadInfo.url, ItemCallback(downloadInfo, tracker, callback))) {
        //发送任务
        val bundle = Bundle()
        bundle.putParcelable("download_info", downloadInfo)
        ClientMessageManager.sendMessageToService(bundle, 2001)
      } else {
        // A rejected item is reported directly on the caller's callback, not through the tracker.
        callback.onSingleFail(downloadInfo.url, ErrorCode.EXITED, "任务以存在队列中，请勿重复执行任务。")
        KLog.e(TAG, "任务以存在队列中，请耐心等候。")
      }
    }
  }

  override fun setHttpClient(httpClient: Any) {
    try {
      // A non-OkHttpClient argument makes this cast throw. The catch below logs it and leaves the
      // held client unchanged.
      val client: OkHttpClient = httpClient as OkHttpClient
      if (client == HttpClientHolder.httpClient) {
        return
      }
      HttpClientHolder.httpClient = client
    } catch (e: Throwable) {
      KLog.e(TAG, "OkHttpClient failed!")
    }
  }

  override fun pause(url: String) {
    val bundle = Bundle()
    bundle.putInt("status", 1003)
    bundle.putString("url", url)
    // For pause, cancel and continuing, the message code matches the "status" value in the bundle.
    ClientMessageManager.sendMessageToService(bundle, 1003)
  }

  override fun cancel(url: String) {
    val bundle = Bundle()
    bundle.putInt("status", 1004)
    bundle.putString("url", url)
    ClientMessageManager.sendMessageToService(bundle, 1004)
  }

  override fun continuing(url: String, callback: IFileTransferCallback?) {
    if (callback != null) {
      // This replaces any callback stored for the URL, so resumed events reach the new one. A null
      // argument keeps the existing entry.
      ClientMessageManager.callbacks[url] = callback
    }
    val bundle = Bundle()
    bundle.putInt("status", 1008)
    bundle.putString("url", url)
    ClientMessageManager.sendMessageToService(bundle, 1008)
  }
}
