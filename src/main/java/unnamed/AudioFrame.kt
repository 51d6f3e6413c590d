/*
 * One encoded audio frame sent to the PC over the virtual camera link or the USB link.
 */
package unnamed

class AudioFrame {
    @JvmField var sampleRate = 0
    @JvmField var channels = 0
    /** Encoded frames come from 16-bit PCM. */
    @JvmField var bitDepth = 16
    @JvmField var flags = 0
    @JvmField var timestamp = 0L
    @JvmField var sequence = 0
    @JvmField var length = 0
    @JvmField var data: ByteArray? = null
}

typealias AudioStreamData = AudioFrame
