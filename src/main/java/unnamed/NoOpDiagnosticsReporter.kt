/*
 * The diagnostics reporter used while no diagnostics are collected: every event is dropped.
 */
package unnamed

class NoOpDiagnosticsReporter private constructor() : DiagnosticsReporter {
    override fun report(event: DiagnosticEvent) = Unit

    companion object {
        @JvmField
        val instance: DiagnosticsReporter = NoOpDiagnosticsReporter()
    }
}
