package unnamed

import com.yy.yycampro.video.api.VideoExactFrameOutcome

/**
 * Tracks outcomes of exact-frame requests, with one count per outcome stored at that outcome's
 * ordinal. `recordOutcome` counts an outcome only when its request equals `pendingRequest`. It
 * then stores it as the last request and outcome and clears the pending request. So a late or
 * duplicate outcome is ignored. `snapshot` reads all counters under the same monitor, giving one
 * consistent view. Its `pending` count is always 0 or 1, because at most one request is
 * pending.
 */
public class ExactFrameTracker {
    private var requestCount: Long = 0
    private val outcomeCounts = LongArray(VideoExactFrameOutcome.values().size)
    private var pendingRequest: FrameIdentity? = null
    private var lastRequest: FrameIdentity? = null
    private var lastOutcome: VideoExactFrameOutcome? = null
    private var lastRequestTime: Long = 0

    @Synchronized
    public fun recordOutcome(request: FrameIdentity, outcome: VideoExactFrameOutcome) {
        if (pendingRequest != request) return
        outcomeCounts[outcome.ordinal]++
        lastRequest = request
        lastOutcome = outcome
        pendingRequest = null
    }

    @Synchronized
    public fun snapshot(): VideoExactFrameSnapshot {
        return VideoExactFrameSnapshot(
            requested = requestCount,
            matched = outcomeCounts[VideoExactFrameOutcome.MATCHED.ordinal],
            replaced = outcomeCounts[VideoExactFrameOutcome.REPLACED.ordinal],
            unavailable = outcomeCounts[VideoExactFrameOutcome.UNAVAILABLE.ordinal],
            invalid = outcomeCounts[VideoExactFrameOutcome.INVALID.ordinal],
            cancelled = outcomeCounts[VideoExactFrameOutcome.CANCELLED.ordinal],
            pending = if (pendingRequest != null) 1 else 0,
            pendingPolls = 0L,
            activeIdentity = pendingRequest,
            lastTerminalIdentity = lastRequest,
            lastOutcome = lastOutcome,
        )
    }
}
