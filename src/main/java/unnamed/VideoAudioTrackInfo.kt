/*
 * Holds one track's format, first sample time and duration; a format requires a start time and the
 * reverse, and times are non-negative.
 */
package unnamed

internal data class VideoAudioTrackInfo(
    val format: Mp4Format?,
    val firstSampleTimeNs: Long?,
    val durationNs: Long?,
) {
    init {
        require((format == null) == (firstSampleTimeNs == null))
        require(firstSampleTimeNs == null || firstSampleTimeNs >= 0L)
        require(durationNs == null || durationNs >= 0L)
    }
}
