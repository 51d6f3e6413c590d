/*
 * Millisecond timeouts: prepare defaults to 60 s, and stop and first frame default to 10 s each.
 */
package unnamed

internal data class VideoSessionTimeouts(
    val prepareMs: Long = 60_000,
    val stopMs: Long = 10_000,
    val firstFrameMs: Long = 10_000,
)
