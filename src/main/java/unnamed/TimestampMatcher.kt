/*
 * The camera session's frame timeline: pairs the YUV and texture copies of each camera frame by
 * sensor timestamp and numbers the frames. A timestamp seen first by one side gets the next frame
 * index and is UNMATCHED; the other side then finds it and is MATCHED with the same index. Within
 * one side timestamps must rise: a repeat is rejected as DUPLICATE_TIMESTAMP, an earlier one as
 * NON_MONOTONIC_MATCH, and a non-positive one (validTimestamp false) as INVALID_TIMESTAMP. Frames
 * of another generation than the current one are rejected. advanceGeneration starts a new reader
 * generation and forgets the old timeline. All calls are synchronized.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatch
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatchReason
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameSide

class TimestampMatcher {
    private var generation = 0L
    private var nextFrameIndex = 0L
    private val lastTimestamp = HashMap<CameraSourceFrameSide, Long>()
    /** Timestamps one side has seen and the other has not yet, with the index they were given. */
    private val pending = HashMap<Long, Pair<CameraSourceFrameSide, Long>>()

    @Synchronized
    fun currentGeneration(): Long = generation

    @Synchronized
    fun advanceGeneration(): Long {
        generation++
        lastTimestamp.clear()
        pending.clear()
        return generation
    }

    @Synchronized
    fun matchTimestamp(
        source: CameraSourceFrameSide,
        timestampNs: Long,
        currentGeneration: Long,
        invalidTimestampIdentityAllowed: Boolean,
    ): CameraFrameIdentity {
        fun rejected(reason: CameraSourceFrameMatchReason) =
            CameraFrameIdentity(-1L, timestampNs, currentGeneration, CameraSourceFrameMatch.REJECTED, reason)

        if (currentGeneration != generation) return rejected(CameraSourceFrameMatchReason.NONE)
        if (!invalidTimestampIdentityAllowed || timestampNs <= 0L) {
            return rejected(CameraSourceFrameMatchReason.INVALID_TIMESTAMP)
        }
        val last = lastTimestamp[source]
        if (last != null && timestampNs == last) return rejected(CameraSourceFrameMatchReason.DUPLICATE_TIMESTAMP)
        if (last != null && timestampNs < last) return rejected(CameraSourceFrameMatchReason.NON_MONOTONIC_MATCH)
        lastTimestamp[source] = timestampNs

        val other = pending[timestampNs]
        return if (other != null && other.first != source) {
            pending.remove(timestampNs)
            CameraFrameIdentity(other.second, timestampNs, generation, CameraSourceFrameMatch.MATCHED, CameraSourceFrameMatchReason.NONE)
        } else {
            val index = nextFrameIndex++
            pending[timestampNs] = source to index
            // Entries the other side never claims would pile up; only the most recent ones matter.
            if (pending.size > MAX_PENDING) pending.remove(pending.keys.min())
            CameraFrameIdentity(index, timestampNs, generation, CameraSourceFrameMatch.UNMATCHED, CameraSourceFrameMatchReason.NONE)
        }
    }

    /** Rejects an identity made for an earlier generation; an identity of the current one passes. */
    @Synchronized
    fun validateExisting(source: CameraSourceFrameSide, identity: CameraFrameIdentity): CameraFrameIdentity {
        if (!identity.accepted || identity.generation == generation) return identity
        return identity.copy(match = CameraSourceFrameMatch.REJECTED, reason = CameraSourceFrameMatchReason.NONE)
    }

    private companion object {
        const val MAX_PENDING = 64
    }
}
