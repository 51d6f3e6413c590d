/*
 * Takes the result broadcast of the patch service for a downloaded diff patch: the merged apk
 * completes the download, a failed merge is reported as a download error.
 */
package com.duowan.appupdatelib.defaultimp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.duowan.appupdatelib.bean.UpdateEntity
import com.yy.patch.YYPatchService

import java.io.File

import unnamed.Logger2
import unnamed.PatchingDownloadListener

class PatchResultReceiver(
    val listener: PatchingDownloadListener,
    val startTime: Long,
    val entity: UpdateEntity,
    val newFile: File
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        context.unregisterReceiver(this)
        val result = intent.getIntExtra("argument_result", -1)
        Logger2.i("UpdateHelper", "patch result = $result, cost = ${System.currentTimeMillis() - startTime}")
        if (result == YYPatchService.RESULT_SUCCESS) {
            listener.delegate.onDownloadComplete(entity, newFile)
        } else {
            listener.delegate.onError(Exception("patch failed, result = $result"))
        }
    }
}
