/*
 * Builds the new apk from the source apk and a verified diff patch. It registers a
 * PatchBroadcastReceiver with the start time, then starts YYPatchService.
 */
package com.duowan.appupdatelib

import android.content.IntentFilter

import com.yy.patch.YYPatchService

import java.io.File

internal class PatchApkRunnable(val task: UpdateTask, val patchFile: File) : Runnable {
    override fun run() {
        val startTimeMills = System.currentTimeMillis()
        val receiver: PatchBroadcastReceiver = PatchBroadcastReceiver(this, startTimeMills)
        val filter = IntentFilter().apply {
            addAction("action_patch_broadcast")
        }
        // The receiver is registered before the patch starts, so a result broadcast sent right
        // away is not missed.
        task.updater.appContext!!.registerReceiver(receiver, filter, "com.yy.appupdate.permission.PATCH", null)
        YYPatchService.startPatch(task.updater.appContext, task.sourceFilePath, task.apkFile.path, patchFile.path)
    }
}
