/*
 * One encoded audio frame sent to the PC over the virtual camera link.
 */
package unnamed

class AudioFrame {
    @JvmField var format = 0
    @JvmField var channels = 0
    @JvmField var flags = 0
    @JvmField var timestamp = 0L
    @JvmField var length = 0
    @JvmField var data: ByteArray? = null
}

typealias AudioStreamData = AudioFrame
