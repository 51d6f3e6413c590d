/*
 * Follows one video export or recording: its start, its progress (length and file size so far),
 * the uri of the finished file, or the error that ended it. A listener overrides what it needs.
 */
package unnamed

import android.net.Uri

interface VideoExportListener {
    fun onStart() {}

    fun onProgress(durationMs: Long, fileSizeBytes: Long) {}

    fun onStop(uri: Uri) {}

    fun onError(errorCode: Int, message: String) {}
}
