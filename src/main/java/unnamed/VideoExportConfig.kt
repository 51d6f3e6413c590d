/*
 * Where and how one recording is written: the MediaStore entry to write to, the encoded video size
 * and frame rate, the bitrate and the container/codec MIME type.
 */
package unnamed

import android.net.Uri

data class VideoExportConfig(
    val outputUri: Uri,
    val width: Int,
    val height: Int,
    val fps: Int,
    val bitrate: Int,
    val mimeType: String,
)
