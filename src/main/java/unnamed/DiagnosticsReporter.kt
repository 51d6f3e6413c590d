/*
 * Receives one diagnostic event per production-frame step (a frame gated, dispatched or failed, or
 * a lifecycle stage run). Implementations must not throw; callers wrap report in runCatching.
 */
package unnamed

interface DiagnosticsReporter {
    fun report(event: DiagnosticEvent)
}
