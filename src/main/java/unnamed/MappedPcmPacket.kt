package unnamed

/**
 * PCM audio data.
 *
 * @param bytes
 *   Samples in PCM format.
 * @param outputTimeNs
 *   The time at which the samples should be output, in nanoseconds.
 */
data class MappedPcmPacket(
    val bytes: ByteArray,
    val outputTimeNs: Long,
)
