/*
 * The lab's performance entry: shows the app's current memory use (heap used, heap limit, native
 * heap) in a dialog.
 */
package com.yy.yycampro.baselib.utils.env.lab

import android.app.AlertDialog
import android.os.Debug
import android.view.View

class DebugPerformancePanelController(private val activity: LabActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val runtime = Runtime.getRuntime()
        val text = "Java 堆: " + activity.formatSize(runtime.totalMemory() - runtime.freeMemory()) +
            " / " + activity.formatSize(runtime.maxMemory()) +
            "\nNative 堆: " + activity.formatSize(Debug.getNativeHeapAllocatedSize())
        AlertDialog.Builder(activity)
            .setTitle("性能")
            .setMessage(text)
            .setPositiveButton("确定", null)
            .show()
    }
}
