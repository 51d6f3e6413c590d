/*
 * While enabled, wraps each audio buffer in a VideoAudioFrame and passes it to the mixer; the
 * instance lock runs calls one at a time.
 */
package unnamed

class FrameReceiver(val sink: AudioMixer) : FrameCallback {
    /**
     * Starts false, so frames are dropped until a caller enables it.
     */
    var enabled = false

    @Synchronized
    override fun onFrame(sampleRateHz: Int, channelCount: Int, timestampNs: Long, bufferBytes: ByteArray) {
        if (this.enabled) {
            val frame = VideoAudioFrame(
                Long.MIN_VALUE,
                bufferBytes,
                sampleRateHz,
                channelCount,
                timestampNs / 1000000L
            )
            sink.addFrame(frame)
        }
    }
}
