/*
 * Requests a full-package download by setting upgradetype to 1, then deletes the rejected patch
 * file and logs any exception.
 */
package com.duowan.appupdatelib

import java.io.File

import unnamed.Logger2

internal class DeleteApkRunnable(val task: UpdateTask, val file: File) : Runnable {
    override fun run() {
        // 如果diff包与原包不匹配的话，下载完整包
        task.updateInfo.upgradetype = 1
        try {
            file.delete()
        } catch (e: Exception) {
            Logger2.e("UpdateHelper", "Delete apk error.", e)
        }
    }
}
