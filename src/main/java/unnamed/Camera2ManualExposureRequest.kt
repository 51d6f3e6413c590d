/*
 * Carries an ISO value, an exposure time and an optional frame duration.
 */
package unnamed

data class Camera2ManualExposureRequest(val iso: Int = 0, val exposureTimeNs: Long = 0L, val frameDurationNs: Long? = null)
