/*
 * Progress of one texture-to-file export: start, duration and size while it runs, the output
 * uri when it stops, or an error code with its message.
 */
package com.yy.yycampro.home.impl.thunder.texture.export

import android.net.Uri

interface IVideoExportListener {
    fun onStart()

    fun onProgress(durationMs: Long, fileSizeBytes: Long)

    fun onStop(outputUri: Uri)

    fun onError(errorCode: Int, message: String)
}
