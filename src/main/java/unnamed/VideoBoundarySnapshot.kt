package unnamed

import com.yy.yycampro.video.api.VideoMetricAvailability

/**
 * Immutable snapshot of video boundary metrics. By default it is unavailable, with no counts or
 * marks and the reason "NO_OBSERVATION_API".
 */
public data class VideoBoundarySnapshot(
    val availability: VideoMetricAvailability = VideoMetricAvailability.UNAVAILABLE,
    val accepted: Long? = null,
    val errors: Long? = null,
    val firstFrame: VideoBoundaryMark? = null,
    val lastError: VideoBoundaryMark? = null,
    val unavailableReason: String? = "NO_OBSERVATION_API",
)
