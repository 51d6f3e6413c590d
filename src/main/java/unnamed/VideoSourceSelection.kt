/*
 * Immutable value pairing a VideoSource with an operationId and a firstOutputTimeNs.
 */
package unnamed

internal data class VideoSourceSelection(
    val source: VideoSource,
    val operationId: Long,
    val firstOutputTimeNs: Long,
)
