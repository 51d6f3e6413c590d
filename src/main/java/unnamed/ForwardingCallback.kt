/*
 * Relays recorder callbacks for one recording session to the exporter, and ignores progress and
 * start events once that session is no longer current; the stop (with the output uri) is always
 * forwarded. Progress first updates the exporter's
 * status with duration and size, then notifies the session's listener. Errors always go to
 * reportError together with the session.
 */
package unnamed

import android.net.Uri

internal class ForwardingCallback(
    val exporter: VideoTextureExporter,
    val session: VideoTextureExporter.RecordingSession
) : VideoExportListener {
    override fun onProgress(durationMs: Long, fileSizeBytes: Long) {
        if (!exporter.isCurrentSession(session)) {
            return
        }
        val statusState = exporter.statusState
        statusState.value = statusState.value.copy(
            durationMs = durationMs,
            fileSizeBytes = fileSizeBytes
        )
        session.listener?.onProgress(durationMs, fileSizeBytes)
    }

    override fun onError(errorCode: Int, message: String) {
        exporter.reportError(session, errorCode, message)
    }

    /**
     * The end of a recording always goes to the exporter (like errors), which publishes or drops
     * the output once any earlier error has been reported.
     */
    override fun onStop(uri: Uri) {
        exporter.reportStop(session, uri)
    }

    override fun onStart() {
        if (exporter.isCurrentSession(session)) {
            session.listener?.onStart()
        }
    }
}
