/*
 * Baseline of the debug panel's diagnostics rates: the last sample rated against and how many
 * full intervals in a row had both processed and output rates.
 */
package unnamed

class DiagnosticsDeltaTracker {
    var prevFrameworkDiagnostics: FrameworkDiagnostics? = null
    var mergeStableCount: Int = 0

    companion object {
        /** Frames per second between two counter values; null if either is missing or it went back. */
        fun rate(elapsedNs: Long, now: Long?, prev: Long?): Double? {
            if (now == null || prev == null || now < prev || elapsedNs <= 0L) return null
            return (now - prev) * 1_000_000_000.0 / elapsedNs
        }
    }
}
