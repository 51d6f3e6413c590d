/*
 * Holds one PCM level measurement: a required status string, with every buffer, sample, level and
 * failure field nullable.
 */
package unnamed

internal data class AudioPcmLevels(
    val status: String,
    val position: Int?,
    val limit: Int?,
    val availableBytes: Int?,
    val sourceBufferOrder: String?,
    val analyzedBytes: Int?,
    val analyzedSamples: Int?,
    val nonZeroSamples: Int?,
    val rmsNormalized: Double?,
    val peakNormalized: Double?,
    val digitalZero: Boolean?,
    val failureType: String?,
)
