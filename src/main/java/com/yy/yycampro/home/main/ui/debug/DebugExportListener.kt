/*
 * Receives video export callbacks for the debug fragment, acting only on stop and error. Start and
 * progress callbacks do nothing here.
 */
package com.yy.yycampro.home.main.ui.debug

import android.content.ContentValues
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.yy.yycampro.baselib.utils.appinfo.BasicConfig
import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener
import tv.athena.klog.api.KLog

class DebugExportListener(private val fragment: DebugViewFragment) :
    IVideoExportListener {
    override fun onStart() {}

    override fun onProgress(progress: Long, total: Long) {}

    override fun onStop(outputUri: Uri) {
        // Runs in this order: log the output Uri, show a toast, then update the MediaStore entry.
        KLog.i("DevTestDialogFragment", "Export Listener: onStop -> $outputUri")
        // When detached, the toast is skipped.
        fragment.context?.let { ctx ->
            Toast.makeText(ctx, "录制完成，路径: $outputUri", Toast.LENGTH_LONG).show()
        }
        // Clear the pending flag so the exported file becomes visible to other apps
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
        // Uses the application context rather than the fragment's, so the update still runs after
        // the fragment has detached.
        BasicConfig.getAppContext().contentResolver.update(outputUri, values, null, null)
    }

    /**
     * Only logs the code and message; the fragment's status text is not touched here.
     */
    override fun onError(code: Int, message: String) {
        KLog.e("DevTestDialogFragment", "Export Listener: onError -> $code, $message")
    }
}
