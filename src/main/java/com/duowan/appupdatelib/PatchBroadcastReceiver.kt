/*
 * Takes the result broadcast of the patch service for an update task whose diff patch was already
 * on disk: a merged apk is ready to install, a failed merge falls back to downloading.
 */
package com.duowan.appupdatelib

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.yy.patch.YYPatchService

import unnamed.Logger2

internal class PatchBroadcastReceiver(val runnable: PatchApkRunnable, val startTimeMills: Long) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.unregisterReceiver(this)
        val result = intent.getIntExtra("argument_result", -1)
        Logger2.i("UpdateHelper", "patch result = $result, cost = ${System.currentTimeMillis() - startTimeMills}")
        val task = runnable.task
        if (result == YYPatchService.RESULT_SUCCESS) {
            task.updater.mainHandler!!.post(ApkReadyRunnable(task))
        } else {
            task.updater.mainHandler!!.post(DownloadRunnable(task))
        }
    }
}
