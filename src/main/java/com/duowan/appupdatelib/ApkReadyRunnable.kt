package com.duowan.appupdatelib

import unnamed.ApkInstaller
import unnamed.Logger2
import unnamed.TaskDispatcher

internal class ApkReadyRunnable(val task: UpdateTask) : Runnable {
    override fun run() {
        Logger2.i("UpdateHelper", "downloadApk exists isValid post ready return")
        if (task.updater.autoInstall) {
            applyNewpatch(task)
        } else {
            TaskDispatcher.dispatch(ApkReadyAction(this))
        }
    }

    private fun applyNewpatch(task: UpdateTask) {
        ApkInstaller.installApkWithoutValidation(task.apkFile)
    }
}
