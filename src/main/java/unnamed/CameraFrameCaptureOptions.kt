/*
 * Options for capturing a camera frame; the timeout defaults to 1000 ms.
 */
package unnamed

data class CameraFrameCaptureOptions(
    val timeoutMs: Long = Defaults.DEFAULT_TIMEOUT_MS,
) {
    private object Defaults {
        const val DEFAULT_TIMEOUT_MS = 1000L
    }
}
