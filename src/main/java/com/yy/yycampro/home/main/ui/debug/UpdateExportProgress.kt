/*
 * Maps one export progress value onto the fragment's start and stop buttons and its status text.
 */
package com.yy.yycampro.home.main.ui.debug

import android.graphics.Color
import unnamed.ExportProgress
import tv.athena.klog.api.KLog

suspend fun updateExportProgress(fragment: DebugViewFragment, progress: ExportProgress) {
    val isExporting = progress.isRecording
    KLog.d("DevTestDialogFragment", "Export progress update: $progress")
    // Start is enabled only while idle and stop only while recording, so exactly one of the two is
    // enabled. Requires binding to be non-null; !! throws otherwise.
    fragment.binding!!.btnStartExport.isEnabled = !isExporting
    fragment.binding!!.btnStopExport.isEnabled = isExporting

    if (!isExporting) {
        // A nonzero errorCode produces red error text. Zero means a normal stop, shown in gray.
        if (progress.errorCode != 0) {
            fragment.binding!!.tvExportStatus.text = "状态: 录制错误 (${progress.errorMessage})"
            fragment.binding!!.tvExportStatus.setTextColor(Color.RED)
        } else {
            fragment.binding!!.tvExportStatus.text = "状态: 已停止"
            fragment.binding!!.tvExportStatus.setTextColor(Color.GRAY)
        }
    } else {
        fragment.binding!!.tvExportStatus.setTextColor(Color.RED)
        // Float division keeps fractions. For example, 12500 ms gives 12.5 s and 3145728 bytes
        // gives 3.00 MB.
        val seconds = progress.durationMs / 1000f
        val sizeMB = progress.fileSizeBytes / 1024f / 1024f
        fragment.binding!!.tvExportStatus.text = String.format(
            "状态: 正在录制... (%.1fs / %.2fMB)",
            seconds,
            sizeMB
        )
    }
}
