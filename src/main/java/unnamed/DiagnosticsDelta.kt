/*
 * Rates between two framework diagnostics samples, in frames per second over realElapsedNs. A
 * null rate means the counter was missing or went back; reason tells why a sample is not (yet)
 * fully rated.
 */
package unnamed

data class DiagnosticsDelta(
    val realElapsedNs: Long = 0L,
    val inputFps: Double? = null,
    val processedFps: Double? = null,
    val outputFps: Double? = null,
    val repeatedFps: Double? = null,
    val heldFps: Double? = null,
    val cameraSubmitFps: Double? = null,
    val validSampleCount: Int = 0,
    val reason: String? = null,
)
