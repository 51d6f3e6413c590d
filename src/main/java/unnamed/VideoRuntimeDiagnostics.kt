/*
 * Groups session, output, source and GL pipeline diagnostics; sampledAtNs defaults to
 * System.nanoTime() taken at construction.
 */
package unnamed

data class VideoRuntimeDiagnostics(
    val session: VideoSessionSnapshot,
    val output: FrameSpec?,
    val activeSource: VideoSourceDiagnostics?,
    val pendingSource: VideoSourceDiagnostics?,
    val pipeline: VideoGlDiagnostics,
    val sampledAtNs: Long = System.nanoTime(),
)
