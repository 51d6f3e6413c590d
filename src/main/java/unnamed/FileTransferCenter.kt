/*
 * Sends file transfer requests to a download or an upload manager and answers each request through
 * a client messenger. createTask keeps a running-transfer count on processService, starts the
 * matching manager and replies. While that count is nonzero, the service holds a wake lock and
 * runs in the foreground. cancelTask stops the call, undoes that bookkeeping, removes the temp
 * file and replies. messenger and processService are lateinit and must be set before any method
 * runs.
 */
package unnamed

import android.os.Bundle
import android.os.Message
import java.io.File
import java.util.LinkedHashMap
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.service.FileTransferProcess
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.klog.api.KLog

class FileTransferCenter : FileTransferHandler {

    var downloader: DownloadRequestManager? = null //下载管理器
    var secondaryDownloader: UploadRequestManager? = null //上传管理器
    lateinit var tasks: LinkedHashMap<String, FileTransferTask> //所有任务 ,taskId - 原始请求taskheads

    lateinit var messenger: ServiceMessageManager
    lateinit var processService: FileTransferProcess


    /**
     * Looks the task up by taskId. If there is no task, or its type matches neither branch, the
     * only effect is a 1004 reply with false. For downloads, isResult becomes true whenever a
     * download manager exists, even if no call was stored for the url.
     */
    fun cancelTask(taskId: String) {
        val downloadRequestManager = downloader
        val task = tasks[taskId]
        var isResult = false
        if (task != null) {
            val url = task.url
            when (task.type) {
                //下载
                2001 -> {
                    if (downloadRequestManager != null) {
                        val cm = downloadRequestManager.callMap
                        val call = cm[url]
                        call?.cancel()
                        cm.remove(url)
                        isResult = true
                    }
                    // This bookkeeping runs only when tasks also holds an entry under the url, so
                    // it is undone once. When the count reaches 0, the wake lock is released and
                    // the service leaves the foreground; any error there is logged and ignored.
                    if (tasks.get(url) != null) {
                        processService.downloadNum -= 1
                        if (processService.downloadNum == 0) {
                            try {
                                processService.wakeLock?.release()
                                processService.updateForeground(false)
                            } catch (e: Throwable) {
                                KLog.e("FileTransmissionService", "error ignore " + e.message)
                            }
                        }
                        if (downloadRequestManager != null) {
                            val path =
                                tasks.get(url)?.downloadInfo?.filePath + File.separator + tasks.get(
                                    url
                                )?.downloadInfo?.fileName
                            // The partial file sits beside the target with a .tmp suffix, so
                            // dir/a.mp4 becomes dir/a.mp4.tmp.
                            val tmpFile =
                                File(path + ".tmp")
                            if (tmpFile.exists() && tmpFile.isFile)
                                tmpFile.delete()
                        }
                        tasks.remove(url)
                    }
                    sendResult(1004, taskId, isResult)
                    // Returning here stops the download branch from sending a second reply below.
                    // The upload branch falls through and replies with isResult still false.
                    return
                }
                //上传
                2002 -> {
                    secondaryDownloader?.let {
                        val call = it.requestMap[taskId]
                        call?.cancel()
                        it.onRequestDone(taskId)
                    }
                }
            }
        }
        sendResult(1004, taskId, isResult)
    }

    /**
     * Starts a task and replies 1001, keyed by its url rather than a task id. The count and wake
     * lock change only for a url not yet in tasks, so a repeated url is started again without
     * being counted twice.
     */
    fun createTask(task: FileTransferTask) {
        KLog.i("FileTransferCenter", "createTask ....")
        val url = task.url
        var isResult = false
        if (tasks.get(url) == null) {
            processService.downloadNum += 1
            if (processService.downloadNum == 1) {
                try {
                    // The first running task takes the wake lock with a 30-minute timeout: 30 * 60
                    // * 1000 = 1,800,000 ms.
                    processService.wakeLock?.acquire((30 * 60 * 1000).toLong())
                    processService.updateForeground(true)//前台服务
                } catch (e: Throwable) {
                    KLog.e("FileTransmissionService", "error ignore " + e.message)
                }
            }
            tasks.put(url, task)
        }
        when (task.type) {
            2001 -> {
                KLog.i("FileTransferCenter", "download  start ....")
                downloader?.let {
                    isResult = it.startTask(task)
                }
            }
            2002 -> {
                secondaryDownloader?.let {
                    isResult = it.submitRequest(task)
                }
            }
        }
        sendResult(1001, url, isResult)
    }

    /**
     * ret must match the flag, or the cast throws: Boolean for 1001, 1003 and 1004, Int for 1005,
     * and String for 1006 and 1007. Other flags send no bundle_respond_msg. With no client
     * messenger nothing is sent, and send errors are logged rather than thrown.
     */
    fun sendResult(flag: Int, taskId: String, ret: Any?) {
        val messageManager = messenger
        val bundle = Bundle()
        bundle.putString("bundle_respond1", taskId)
        bundle.putInt("bundle_respond3", flag)
        when (flag) {
            1001, 1003, 1004 -> bundle.putBoolean("bundle_respond_msg", ret as Boolean)
            1005 -> bundle.putInt("bundle_respond_msg", ret as Int)
            1006, 1007 -> bundle.putString("bundle_respond_msg", ret as String?)
        }
        val message = Message.obtain()
        message.data = bundle
        try {
            messageManager.replyTo?.send(message)
        } catch (e: Throwable) {
            KLog.e("ServiceMessageManager", "send error", e)
        }
    }
}
