/*
 * Runs once the apk is verified: a silent updater installs it at once without validation, and
 * otherwise ApkReadyAction is posted to the main thread.
 */
package com.duowan.appupdatelib

import unnamed.ApkInstaller
import unnamed.Logger2
import unnamed.SignUtils

internal class ApkReadyRunnable(val task: UpdateTask) : Runnable {
    override fun run() {
        Logger2.i("UpdateHelper", "downloadApk exists isValid post ready return")
        if (task.updater.isSilent) {
            applyNewpatch(task)
        } else {
            SignUtils.postToMain(ApkReadyAction(this))
        }
    }

    private fun applyNewpatch(task: UpdateTask) {
        ApkInstaller.installApkWithoutValidation(task.apkFile)
    }
}
