/*
 * Receives callbacks for an automatic export and passes the outcome to the debug sheet. On stop,
 * it first clears IS_PENDING on content URIs so the finished video stops being pending. It then
 * resolves a file path from the MediaStore _data column, using the URI's own path for other
 * schemes, and the full URI string when no path is found. The result goes to autoExportStopTask on
 * the main dispatcher. Errors are logged and their message is forwarded to autoExportErrorTask;
 * progress reports are ignored.
 */
package com.yy.yycampro.home.main.ui.debug

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener

internal class AutoExportListener(
    private val fragment: CameraDebugSheet,
) : IVideoExportListener {
    override fun onStop(uri: Uri) {
        KLog.i("DevTestDialogFragment", "AutoExport Stop: $uri")

        // Only content URIs point at a MediaStore row whose pending flag can be updated.
        if (uri.scheme == "content") {
            try {
                val values =
                    android.content.ContentValues().apply {
                        put(
                            android.provider.MediaStore.Video.Media.IS_PENDING,
                            0,
                        )
                    }
                AppContextHolder
                    .getAppContext()
                    .contentResolver
                    .update(uri, values, null, null)
                KLog.i("DevTestDialogFragment", "AutoExport: IS_PENDING set to 0")
            } catch (e: Exception) {
                // A failed update is only logged; path resolution still runs afterwards.
                KLog.e("DevTestDialogFragment", "AutoExport: Failed to clear IS_PENDING", e)
            }
        }

        // 转换为真实路径
        val realPath =
            if (uri.scheme == "content") {
                // The cursor is declared outside the try so the finally block can close it on
                // every path.
                var cursor: android.database.Cursor? = null
                // Set only when the _data column was read; otherwise the inference note is logged
                var columnFound = false
                try {
                    cursor =
                        AppContextHolder
                            .getAppContext()
                            .contentResolver
                            .query(
                                uri,
                                arrayOf(android.provider.MediaStore.Video.Media.DATA),
                                null,
                                null,
                                null,
                            )
                    // A null or empty cursor gives a null path.
                    if (cursor != null && cursor.moveToFirst()) {
                        val columnIndex = cursor.getColumnIndex(android.provider.MediaStore.Video.Media.DATA)
                        // getColumnIndex returns -1 when the column is not in the result.
                        if (columnIndex != -1) {
                            val path = cursor.getString(columnIndex)
                            columnFound = true
                            // The stored value itself may be null even when the column was found.
                            path
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                } catch (e: Exception) {
                    KLog.w("DevTestDialogFragment", "getRealPathFromURI failed to query _data", e)
                    null
                } finally {
                    cursor?.close()
                }.also {
                    // This only writes a log line; the value produced above passes through
                    // unchanged.
                    if (!columnFound && uri.toString().contains("video/media")) {
                        KLog.i("DevTestDialogFragment", "getRealPathFromURI: Falling back to path inference")
                    }
                }
            } else {
                uri.path
            }

        // If no path was found, the sheet receives the whole URI string instead.
        val filePath = realPath ?: uri.toString()
        // Runs in the fragment's lifecycleScope, so the task is dropped if the fragment is
        // destroyed before it runs.
        fragment.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            fragment.autoExportStopTask(filePath)
        }
    }

    override fun onProgress(
        current: Long,
        total: Long,
    ) {
        // 不需要进度回调
    }

    override fun onError(
        code: Int,
        message: String,
    ) {
        KLog.e("DevTestDialogFragment", "AutoExport Error: $code, $message")
        // Only the message is forwarded; the code appears in the log above.
        fragment.lifecycleScope.launch(kotlinx.coroutines.Dispatchers.Main) {
            fragment.autoExportErrorTask(message)
        }
    }
}
