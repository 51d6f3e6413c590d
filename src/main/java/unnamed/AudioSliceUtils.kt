/*
 * Trims the leading PCM bytes from an audio frame so the data starts at a requested timestamp. It
 * returns the remaining bytes with a shifted end time.
 */
package unnamed

object AudioSliceUtils {

    /**
     * 从[audio]中截取[start]对应帧之后的数据, 如果截取后无数据, 则返回null
     */
    @JvmStatic
    fun sliceAudio(audio: AudioFrameData, start: Long, end: Long): AudioSlice? {
        // 计算start在音频数据中的位置(向上取整到帧)
        val startOffset = (start - audio.startNs).coerceAtLeast(0L)
        val sampleRate = audio.format.sampleRate
        // Nanoseconds convert to frames, rounded up, without overflow. 1.5 s at 44100 Hz gives
        // 22050 + 44100 = 66150, and 1 ns gives frame 1.
        val startPosition = (startOffset % 1000_000_000 * sampleRate + 999_999_999) / 1000_000_000 +
                startOffset / 1000_000_000 * sampleRate
        val frameCount = audio.frameCount
        val startPositionBound = startPosition.coerceAtMost(frameCount.toLong()).toInt()
        if (startPositionBound >= frameCount) {
            return null
        }
        // 计算音频数据可以截取的位置, 每个采样2字节
        val byteStart = audio.format.channels * 2 * startPositionBound
        // 截取位置对应的时间戳, 按end与start的差值偏移
        val virtualEndNs = startPositionBound * 1000_000_000L / sampleRate + (audio.startNs + end) - start
        val bytes = audio.bytes
        // Stereo audio at frame 66150 drops the first 2*2*66150 = 264600 bytes. At frame 0 the
        // original array is returned without copying.
        return AudioSlice(
            if (byteStart != 0) bytes.copyOfRange(byteStart, bytes.size) else bytes,
            virtualEndNs
        )
    }
}
