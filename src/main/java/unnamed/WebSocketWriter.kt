/*
 * Writes client-side WebSocket frames into a sink. Control frames carry at most 125 bytes and are
 * flushed at once. Message frames may be deflated, then get a 7-, 16- or 64-bit length and are
 * masked before their complete segments are emitted. Both paths share maskKey, maskCursor and
 * sinkBuffer without any lock, so calls must not overlap, and each frame draws a fresh random mask
 * key. close only releases the deflater and leaves the sink open.
 */
package unnamed

import java.io.Closeable
import java.io.IOException
import java.util.Random

import okio.ByteString

class WebSocketWriter(
    val sink: Options3,
    val random: Random,
    val perMessageDeflate: Boolean,
    val noContextTakeover: Boolean,
    val minimumDeflateSize: Long
) : Closeable {
    /**
     * An empty buffer that will be filled with a generated mask key just before it is emitted.
     */
    val maskKey = ByteArray(4)

    /** Buffers messages as their payload (after possibly deflating) is calculated. */
    val messageBuffer = Buffer2()

    /**
     * Performs deflate compression. Created on the first message that needs it.
     */
    var deflater: CompressingWriter? = null

    /**
     * Another copy of sink. This copy enables random access to choose the size of the segments it
     * requests.
     */
    val sinkBuffer = sink.buffer

    /**
     * Reused cursor that gives in-place access to buffered payload bytes, so toggleMask can mask
     * them without copying.
     */
    val maskCursor = Buffer2.UnsafeCursor()

    /**
     * Both write methods check this and throw IOException once it is true.
     */
    var closed: Boolean = false

    fun writeControlFrame(payload: ByteString, opcode: Int) {
        if (closed) throw IOException("closed")

        val length = payload.size
        // 125 is the largest length that fits the 7-bit length field with no extended length, and
        // control frames must fit it.
        require(length <= 125) { "Payload size must be less than or equal to 125" }

        val buffer = sinkBuffer
        // 0x80 sets the FIN bit on the first byte; on the second byte it marks the payload as
        // masked.
        buffer.writeByte(opcode or 0x80)
        buffer.writeByte(length or 0x80)

        random.nextBytes(maskKey)
        buffer.write(maskKey, 0, maskKey.size)

        if (length > 0) {
            // Remembering where the payload starts lets the cursor mask only the payload, not the
            // header bytes already in the buffer.
            val payloadStart = buffer.size
            buffer.write(payload)

            buffer.readAndWriteUnsafe(maskCursor)
            maskCursor.seek(payloadStart)
            toggleMask(maskCursor, maskKey)
            maskCursor.close()
        }

        // Control frames are flushed right away instead of waiting for segments to fill.
        sink.flush()
    }

    fun writeMessageFrame(data: ByteString, formatOpcode: Int) {
        if (closed) throw IOException("closed")

        // The payload is staged in messageBuffer so its final length, after any compression, is
        // known before the header is written.
        messageBuffer.write(data)

        var b0 = formatOpcode or 0x80
        // Only messages of at least minimumDeflateSize bytes are compressed; shorter ones keep the
        // plain 0x80 header byte.
        if (perMessageDeflate && data.size >= minimumDeflateSize) {
            // Compress the message as early as possible so that we know its encoded length.
            val messageDeflater = deflater ?: CompressingWriter(noContextTakeover).also { deflater = it }
            val deflaterSink = messageDeflater.deflaterSink
            val deflatedBytes = messageDeflater.deflatedBytes
            // Each message must start from an empty deflatedBytes, or leftover bytes would be sent
            // with this message.
            require(deflatedBytes.size == 0L)
            // With noContextTakeover the deflater is reset, so each message compresses
            // independently of earlier ones.
            if (messageDeflater.noContextTakeover) {
                messageDeflater.deflater.reset()
            }
            // Writing all of messageBuffer into the deflater drains it, so after the copy below it
            // holds only the compressed bytes.
            deflaterSink.write(messageBuffer, messageBuffer.size)
            deflaterSink.flush()
            // When the output ends with EMPTY_DEFLATE_BLOCK, its last four bytes are cut;
            // otherwise a single zero byte is appended.
            if (deflatedBytes.rangeEquals(deflatedBytes.size - EMPTY_DEFLATE_BLOCK.size, EMPTY_DEFLATE_BLOCK)) {
                // Drop the trailing empty deflate block.
                val newSize = deflatedBytes.size - 4L
                deflatedBytes.readAndWriteUnsafe().use { it.resizeBuffer(newSize) }
            } else {
                deflatedBytes.writeByte(0)
            }
            messageBuffer.write(deflatedBytes, deflatedBytes.size)
            // 0xc0 adds the RSV1 bit to FIN, marking the frame as compressed.
            b0 = formatOpcode or 0xc0
        }

        val byteCount = messageBuffer.size

        val buffer = sinkBuffer
        buffer.writeByte(b0)

        // A 300-byte payload is over 125 but within 65535, so it gets 254 (mask bit plus 126) and
        // a 2-byte length; a 70000-byte payload gets 255 and the 8-byte length.
        if (byteCount <= 125L) {
            buffer.writeByte(byteCount.toInt() or 0x80)

        } else if (byteCount <= 65535L) {
            buffer.writeByte(254)
            buffer.writeShort(byteCount.toInt())

        } else {
            buffer.writeByte(255)
            // Write the 64-bit length big-endian straight into a segment.
            val segment = buffer.writableSegment(8)
            val bytes = segment.data
            val limit = segment.limit
            bytes[limit] = (byteCount ushr 56 and 0xffL).toByte()
            bytes[limit + 1] = (byteCount ushr 48 and 0xffL).toByte()
            bytes[limit + 2] = (byteCount ushr 40 and 0xffL).toByte()
            bytes[limit + 3] = (byteCount ushr 32 and 0xffL).toByte()
            bytes[limit + 4] = (byteCount ushr 24 and 0xffL).toByte()
            bytes[limit + 5] = (byteCount ushr 16 and 0xffL).toByte()
            bytes[limit + 6] = (byteCount ushr 8 and 0xffL).toByte()
            bytes[limit + 7] = (byteCount and 0xffL).toByte()
            segment.limit = limit + 8
            buffer.size += 8L
        }

        random.nextBytes(maskKey)
        buffer.write(maskKey, 0, maskKey.size)

        // Masking happens inside messageBuffer, before the bytes move to the sink buffer.
        if (byteCount > 0L) {
            messageBuffer.readAndWriteUnsafe(maskCursor)
            maskCursor.seek(0L)
            toggleMask(maskCursor, maskKey)
            maskCursor.close()
        }

        // Moves exactly byteCount bytes, which leaves messageBuffer empty for the next message.
        buffer.write(messageBuffer, byteCount)

        // Unlike control frames, only full segments are pushed here; a partial tail stays buffered
        // until later writes or a flush.
        sink.emitCompleteSegments()
    }

    override fun close() {
        deflater?.close()
    }
}
