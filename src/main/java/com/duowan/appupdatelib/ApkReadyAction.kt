package com.duowan.appupdatelib

/**
 * Tells the update listener that the APK of the task is downloaded and valid, so it can offer the
 * install.
 */
internal class ApkReadyAction(val runnable: ApkReadyRunnable) : Runnable {
    override fun run() {
        val task = runnable.task
        task.updater.listener?.onFileExists(task.updateInfo, task.apkFile)
    }
}
