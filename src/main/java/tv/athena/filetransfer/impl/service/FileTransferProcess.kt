/*
 * Runs as a bound service that takes file transfer commands from clients over a Messenger and
 * hands them to a FileTransferCenter. onCreate links a ServiceMessageManager with the center,
 * whose download and upload managers report through one EventReporter, then starts a heartbeat
 * every 2000 ms. MessageHandler switches on the message's what code: 2001 download, 2002 upload,
 * 1003 pause, 1008 resume, 1004 cancel, 3000 reply. Until onCreate has set messageManager,
 * incoming messages are dropped. Each message stores its replyTo, so replies go to the most recent
 * sender.
 */
package tv.athena.filetransfer.impl.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.PowerManager
import java.util.Timer
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.UploadInfo
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.ServiceMessageManager
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.CommonHelpers
import unnamed.DownloadRequestManager
import unnamed.EventReporter
import unnamed.FileTransferCenter
import unnamed.ForegroundServiceHelper
import unnamed.ServiceHeartbeatTask
import unnamed.UploadRequestManager

/**
 * 传输进程，核心代码
 */
class FileTransferProcess : Service() {

    /**
     * Set once in onCreate and holds the center plus the latest client replyTo; while it is null,
     * handleMessage does nothing.
     */
    var messageManager: ServiceMessageManager? = null
    /**
     * Created in onCreate as a partial wake lock tagged with this class's canonical name.
     */
    internal var wakeLock: PowerManager.WakeLock? = null

    internal var downloadNum = 0
    /**
     * Created on the first updateForeground(true) and kept afterwards; its transferProcess points
     * back at this service.
     */
    var foregroundHelper: ForegroundServiceHelper? = null
    /**
     * With start true, builds a notification whose content intent names this service class, and
     * any exception while building is swallowed; with start false, it only acts if a helper
     * already exists.
     */
    fun updateForeground(start: Boolean) {
        if (start) {
            if (foregroundHelper == null) {
                foregroundHelper = ForegroundServiceHelper().also {
                    it.transferProcess = this
                }
            }

            foregroundHelper?.run {
                val service = transferProcess
                var pendingActivity: PendingIntent? = null
                try {
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates any matching
                    // PendingIntent; FLAG_IMMUTABLE stops the receiver from altering it.
                    pendingActivity = PendingIntent.getActivity(
                            service,
                            0,
                            Intent(service, FileTransferProcess::class.java),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                    Notification.Builder(service)
                            .setSmallIcon(0)
                            .setContentIntent(pendingActivity)
                            .build().also {}
                } catch (e: Exception) {
                }
            }
        } else {
            foregroundHelper?.run {
                // Passing true also removes the notification.
                transferProcess?.stopForeground(true)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        KLog.i("FileTransmissionService", "service bind:" + intent)
        // Every client gets the same binder, so all commands arrive on one MessageHandler.
        return messenger.binder
    }

    override fun onCreate() {
        KLog.i("FileTransmissionService", "FileTransmissionService onCreate")
        ServiceMessageManager().also { serviceMessageManager ->

            val fileTransferCenter = FileTransferCenter().apply {
                processService = this@FileTransferProcess
                messenger = serviceMessageManager
                tasks = linkedMapOf()
                // download and upload managers share one reporter
                val eventReporter = EventReporter(this)
                downloader = DownloadRequestManager().apply {
                    reporter = eventReporter
                }
                secondaryDownloader = UploadRequestManager().apply {
                    uploadClient = eventReporter
                }
            }

            // The center is attached before the manager is published, so handleMessage never sees
            // a manager without its center.
            serviceMessageManager.center = fileTransferCenter
            messageManager = serviceMessageManager
            (getSystemService(Context.POWER_SERVICE) as PowerManager).also { powerManager ->

                wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        FileTransferProcess::class.java.canonicalName
                )
            }
            //更新静默保活
            if (foregroundPending) {
                // foregroundPending starts true, so this runs only on the first onCreate; the
                // stopForeground(true) below then drops any foreground state.
                updateForeground(true)
                foregroundPending = false
            }
            // Applies the log configuration only when a log service is registered; otherwise the
            // null-safe chain skips it.
            AxisCenter.getService(ILogService::class.java)?.config()?.apply()
            stopForeground(true)
            // The first tick runs at once (delay 0), then every 2000 ms on the Timer's own thread.
            heartbeatTimer = Timer().also { it.schedule(ServiceHeartbeatTask(this), 0, 2000) }
        }
    }

    /**
     * Built during construction, before onBind can be called; the no-argument Handler binds to the
     * constructing thread's Looper.
     */
    private val messenger = Messenger(MessageHandler())
    private var foregroundPending = true
    private var heartbeatTimer: Timer? = null

    override fun onDestroy() {
        heartbeatTimer?.cancel()
        heartbeatTimer = null
        super.onDestroy()
    }

    internal class Reserved

    @SuppressLint("HandlerLeak")
    private inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            KLog.i("FileTransmissionService", "收到文件传输命令")
            messageManager?.also { messageManager ->

                messageManager.center.also { transferCenter ->
                    msg?.apply {
                        // Overwritten on every message, so later results go to whichever client
                        // sent last.
                        messageManager.replyTo = msg.replyTo
                        KLog.e("ServiceMessageManager", "---------$what")
                        val data = data
                        when (what) {
                            // upload
                            2002 -> {
                                // The class loader must be set before getParcelable so the Bundle
                                // can unmarshal UploadInfo; a missing "upload_info" entry makes
                                // the cast fail.
                                data.classLoader = UploadInfo::class.java.classLoader
                                val uploadInfo = data.getParcelable<Parcelable>("upload_info") as UploadInfo
                                KLog.e("ServiceMessageManager", "upload url-----:" + uploadInfo.url)
                                // Tasks are keyed by URL; type 2002 carries only the UploadInfo.
                                transferCenter?.createTask(FileTransferTask(uploadInfo.url, 2002, null, uploadInfo))
                            }
                            // download
                            2001 -> {
                                data.classLoader = DownloadInfo::class.java.classLoader
                                val downloadInfo = data.getParcelable<Parcelable>("download_info") as DownloadInfo
                                KLog.e("ServiceMessageManager", downloadInfo.url)
                                // Type 2001 carries only the DownloadInfo.
                                transferCenter?.createTask(FileTransferTask(downloadInfo.url, 2001, downloadInfo, null))
                            }
                            // pause
                            1003 -> transferCenter?.run {
                                // Declared as non-null String, so a missing "url" throws here.
                                val url: String = data.getString("url")!!
                                val task = tasks[url]
                                // Only resumable downloads are paused; an upload or a
                                // non-resumable download with the same URL falls through to
                                // cancelTask.
                                if (task != null && task.type == 2001 && task.downloadInfo?.isContinuing == true) {
                                    KLog.i("FileTransferCenter", "暂停任务")
                                    // Pausing cancels the in-flight call keyed by the task URL and
                                    // removes it, but keeps the task in tasks with status 1003 so
                                    // 1008 can restart it; success is false only when there is no
                                    // downloader.
                                    val success = if (null != downloader) {
                                        downloader?.calls?.get(task.url)?.also {
                                            it.cancel()
                                        }
                                        downloader?.calls?.remove(task.url)
                                        true
                                    } else {
                                        false
                                    }
                                    task.status = 1003
                                    sendResult(1003, url, success)
                                    return@run
                                }
                                KLog.i("FileTransferCenter", "上传或者不支持断点续传任务只能取消")
                                cancelTask(url)
                            }
                            // resume; 1007 reports a missing task
                            1008 -> transferCenter?.run {
                                val url: String = data.getString("url")!!
                                val task = tasks[url]
                                // A URL that was never created or has been removed reports 1007
                                // with a message asking the client to start the task.
                                if (task == null) {
                                    sendResult(1007, url, "任务不存在,无法继续执行任务，请尝试开始任务。")
                                } else {
                                    // Resuming reruns createTask with the stored task object,
                                    // keeping its original info.
                                    createTask(task)
                                }
                            }
                            // cancel
                            1004 -> transferCenter?.run {
                                val url: String = data.getString("url")!!
                                cancelTask(url)
                            }
                            // answer the client through its replyTo messenger
                            3000 -> {
                                // The reply bundle carries code 3000 under "bundle_respond3"; it
                                // is silently dropped when no client has supplied a replyTo.
                                val bundle = CommonHelpers.createIntBundle(3000, "bundle_respond3")
                                Message.obtain().also { message ->
                                    message.data = bundle
                                    messageManager.replyTo?.run {
                                        send(message)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
