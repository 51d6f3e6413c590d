/*
 * Bound service that relays the events of a DownloadTask to a Downloader through its
 * inner Callback listener. Binding sets the shared running flag and returns a ServiceBinder whose
 * fields carry the listener and its UpdateEntity. Unbinding or closeService clears the flag. Each
 * Callback event checks the cancelled flag first, then posts the notification through
 * SignUtils.postToMain. Success and failure also stop the service.
 */
package com.duowan.appupdatelib.defaultimp

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.duowan.appupdatelib.bean.UpdateEntity
import unnamed.DownloadTask
import unnamed.Downloader
import unnamed.Logger2
import unnamed.ResultReporter
import unnamed.SignUtils
import java.io.File

class DownloadService : Service() {

    companion object {
        /**
         * Shared across all instances: true from onBind until onUnbind or closeService.
         */
        @JvmField
        var running : Boolean = false

        /**
         * Clears running before stopSelf, so the flag is already false if stopping throws.
         */
        @JvmStatic
        fun closeService(service: DownloadService) {
            Logger2.sharedLogger.i("DownloadService", "service closed")
            running = false
            service.stopSelf()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        Logger2.sharedLogger.i("DownloadService", "service bind")
        running = true
        return ServiceBinder()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        running = false
        return super.onUnbind(intent)
    }

    /**
     * Empty on creation; whoever binds fills in downloadTask and updateEntity.
     */
    inner class ServiceBinder : Binder() {
        @JvmField
        var downloadTask: Callback? = null
        @JvmField
        var updateEntity: UpdateEntity? = null
        val outer: DownloadService get() = this@DownloadService
    }

    /**
     * Listener for one download. Setting cancelled to true makes every later event return without
     * notifying downloader; a cancelled download also drops its downloader.
     */
    inner class Callback(@JvmField val updateEntity: UpdateEntity, downloader: Downloader) : DownloadTask.Listener {
        @JvmField
        var downloader: Downloader? = downloader
        @JvmField
        var lastPercent: Long = 100
        @JvmField
        var cancelled: Boolean = false

        override fun onFailure(e: Exception) {
            if (cancelled) {
                return
            }
            SignUtils.postToMain{
                downloader?.onError(e)
            }
            // If stopping the service throws, running is still cleared here so the flag does not
            // stay true.
            try {
                DownloadService.closeService(this@DownloadService)
            } catch (e: Exception) {
                e.printStackTrace()
                running = false
            }

        }

        /**
         * Unlike failure and success, a start only notifies and leaves the service running.
         */
        override fun onStart() {
            if (cancelled) {
                return
            }
            SignUtils.postToMain{
                downloader?.onStart()
            }
        }

        override fun onSuccess(file: File) {
            if (cancelled) {
                return
            }
            val handler = ResultReporter.mainHandler
            Logger2.sharedLogger.i("ResultReport", "report: reportDownloadSuccess ")
            // The success report is sent on the calling thread, before downloader is notified.
            ResultReporter.sendReport(ResultReporter.buildReportUrl(4, -1, ""))

            SignUtils.postToMain {
                downloader?.onDownloadComplete(updateEntity, file)
            }

            try {
                DownloadService.closeService(this@DownloadService)
            } catch (e: Exception) {
                e.printStackTrace()
                running = false
            }

        }

        override fun onProgress(bytesRead: Long, totalBytes: Long) {
            if (cancelled) {
                return
            }

            // Only notify when the whole-percent value changes
            val percent = bytesRead * 100 / totalBytes
            if (lastPercent != percent) {
                lastPercent = percent

                SignUtils.postToMain {
                    downloader?.onProgress(bytesRead, totalBytes)
                }
            }

        }
    }
}
