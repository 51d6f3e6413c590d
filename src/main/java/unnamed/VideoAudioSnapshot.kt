/*
 * Immutable snapshot of source, packet counts, error and enabled state; every field has a default,
 * so no arguments are required.
 */
package unnamed

import android.media.MediaFormat

data class VideoAudioSnapshot(
    val sourceId: String? = null,
    val sourceEpoch: Long = 0,
    val hasFileTrack: Boolean = false,
    val transitioning: Boolean = false,
    val deliveredPackets: Long = 0,
    val discardedPackets: Long = 0,
    val lastError: String? = null,
    val format: MediaFormat? = null,
    val requestedEnabled: Boolean = true,
    val effectiveEnabled: Boolean = false,
)
