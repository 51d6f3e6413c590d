/*
 * Starts a full apk download. It deletes any existing apk file and enforces the wifi-only setting.
 * It stops if the updater is already updating or if no unstarted download task exists. Otherwise
 * it marks the task started, attaches a PatchingDownloadListener and a DownloadServiceConnection,
 * binds DownloadService and sets its running flag.
 */
package com.duowan.appupdatelib

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService

import unnamed.AppContextHolder
import unnamed.DownloadServiceConnection
import unnamed.Logger2
import unnamed.PatchingDownloadListener

internal class DownloadRunnable(val task: UpdateTask) : Runnable {
    override fun run() {
        download(task)
    }

    private fun buildDefaultListener(context: Context, updateInfo: UpdateEntity): PatchingDownloadListener {
        return PatchingDownloadListener(context, updateInfo, task.updater.downloadCallback)
    }

    private fun download(task: UpdateTask) {
        val file = task.apkFile
        val appUpdater = task.updater

        Logger2.w(TAG, "downloadApk exists is not Valid delete!")
        try {
            file.delete()
        } catch (e: Exception) {
            Logger2.e(TAG, "Delete apk error.", e)
        }

        Logger2.i(TAG, "start download file path = " + file.absolutePath)

        val wifiOnly = task.wifiOnly
        //非wifi网络不进行下载
        if (wifiOnly) {
            // appContext must be non-null here; the !! throws otherwise.
            val info = (appUpdater.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            // Mobile data, a disconnected network or no active network all count as not ok, so the
            // method returns without downloading.
            val networkIsOk = info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
            if (!networkIsOk) {
                return
            }
        }

        //step 1: downloadService is running or apk is downloading or ready
        if (appUpdater.isUpdating()) {
            return
        }

        //only when a download task exists and is not yet started
        if (appUpdater.downloadTask?.finished != false) {
            return
        }

        //step 2: build the default listener and bind the download service
        val updateInfo = task.updateInfo


        appUpdater.downloadTask?.run {
            val listener = buildDefaultListener(appUpdater.appContext!!, updateInfo)
            // Setting finished before binding makes any later DownloadRunnable stop at the check
            // above.
            finished = true
            callback = listener
            val connection = DownloadServiceConnection(this, updateInfo)
            config = connection
            val intent = Intent(AppContextHolder.get(), DownloadService::class.java)
            // BIND_AUTO_CREATE creates the service if it is not already running.
            AppContextHolder.get().bindService(intent, connection, Context.BIND_AUTO_CREATE)
            // The flag is set as soon as bindService is called, before the connection is
            // established.
            DownloadService.running = true
        }
    }

    companion object {
        private const val TAG = "UpdateHelper"
    }
}
