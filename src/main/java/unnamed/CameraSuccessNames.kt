/*
 * What a camera input's ready future completes with once the session runs: the source that is
 * active, the operation id of that start, and when its first frame came out (nanoseconds).
 */
package unnamed

data class CameraSuccessNames(
    val activeSource: VideoSource,
    val operationId: Long,
    val firstOutputTimeNs: Long,
)
