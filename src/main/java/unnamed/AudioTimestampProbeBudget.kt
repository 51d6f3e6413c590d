/*
 * Holds two probe limits, defaulting to 3 000 ms and 256 packets.
 */
package unnamed

data class AudioTimestampProbeBudget(
    val durationMs: Long = 3_000L,
    val maxPackets: Int = 256,
)
