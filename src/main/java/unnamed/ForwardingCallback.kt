/*
 * Relays recorder callbacks for one recording session to the exporter, and ignores progress and
 * start events once that session is no longer current. Progress first updates the exporter's
 * status with duration and size, then notifies the session's listener. Errors always go to
 * reportError together with the session.
 */
package unnamed

internal class ForwardingCallback(
    val exporter: VideoTextureExporter,
    val session: VideoTextureExporter.RecordingSession
) : FrameListener2 {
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

    override fun onStart() {
        if (exporter.isCurrentSession(session)) {
            session.listener?.onStart()
        }
    }
}
