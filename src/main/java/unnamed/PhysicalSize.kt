/*
 * One advertised output size matching a rejected request: its minimum frame duration (null when
 * the lookup failed), the fps that duration allows, and the lookup's error text.
 */
package unnamed

internal data class PhysicalSize(
    val width: Int,
    val height: Int,
    val minFrameDurationNs: Long?,
    val maxFps: Int,
    val mBackendError: String?,
)
