/*
 * True only when cameraId is non-null, both cameraId and runId equal this state's, and isValid
 * holds.
 */
package unnamed

fun MeteringEventState.matches(cameraId: String?, runId: Long): Boolean {
    return (cameraId != null && this.cameraId == cameraId
            && this.runId == runId && this.isValid())
}
