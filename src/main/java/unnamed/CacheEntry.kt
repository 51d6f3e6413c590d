/*
 * One exact camera frame as NV21 bytes, with its size, frame index, presentation time, sensor
 * timestamp and reader generation. Whoever holds the entry last calls onRelease, which gives the
 * byte array back to its pool.
 */
package unnamed

data class CacheEntry(
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
    val frameIndex: Long,
    val ptsMs: Long,
    val timestampNs: Long,
    val generation: Long,
    val onRelease: () -> Unit,
)
