/*
 * Immutable video encoder settings, checked once at construction.
 */
package unnamed

/**
 * Thunder encoder configuration.
 *
 * The following parameters shall be provided:
 *   [width]: horizontal resolution of encoded video, in pixels.
 *   [height]: vertical resolution of encoded video, in pixels.
 *   [fps]: integer representing encoded video fps.
 *   [bitrateKbps]: video bitrate in Kbps.
 */
data class ThunderEncoderConfig(
        val width: Int,
        val height: Int,
        val fps: Int,
        val bitrateKbps: Int
) {
    init {
        // Throws IllegalArgumentException unless width, height and bitrate are positive and fps is
        // within 1..240, so fps 0 or 241 fails.
        require(width > 0 && height > 0 && fps in 1..240 && bitrateKbps > 0)
    }
}
