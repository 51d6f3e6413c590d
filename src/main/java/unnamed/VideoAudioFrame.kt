/*
 * One block of decoded 16-bit PCM from a video material's audio track, as the player hands it to
 * the material audio mixer: the source it came from, the bytes, their format and a timestamp.
 */
package unnamed

class VideoAudioFrame(
    val sourceId: Long,
    val data: ByteArray,
    val sampleRateHz: Int,
    val channelCount: Int,
    val timestampMs: Long,
)
