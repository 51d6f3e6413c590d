/*
 * Charset helpers for BufferedSource2 and BufferSink that take a fast path for UTF-8 and hand
 * other charsets to a decoder or encoder. writeUtf8 transcodes UTF-16 chars straight into the
 * writable tail segment of the sink's buffer. It advances the segment limit and the buffer size
 * after each character or ASCII run, and calls emitCompleteSegments only once the whole string is
 * written.
 */
package unnamed

import java.io.IOException
import java.nio.charset.Charset

@Throws(IOException::class)
inline fun BufferedSource2.readString(charset: Charset = Charsets.UTF_8) =
    if (charset == Charsets.UTF_8) {
        this.readUtf8()
    } else {
        require(charset.newDecoder(), this)
    }

fun encodeString(string: String, charset: Charset): ByteArray {
    if (charset == Charsets.UTF_8) {
        return string.encodeToByteArray()
    }

    // 对于其他字符集，使用原始编码方式作为后备方案
    return CharEncodeUtil.encode(charset.newEncoder(), string, 0, string.length)
}

@Throws(IOException::class)
fun BufferSink.writeUtf8(string: CharSequence) {
    val endIndex = string.length
    // Checks the range 0..endIndex against the string's own length, so the whole string is always
    // in range.
    checkBounds(string.toString().length.toLong(), 0L, endIndex.toLong())

    // Transcode a UTF-16 Java String to UTF-8 bytes.
    val buffer = this.buffer
    var i = 0
    while (i < endIndex) {
        val c = string.get(i).toInt()

        if (c < 0x80) {
            val tail = buffer.writableSegment(1)
            val data = tail.data
            // The offset is chosen so that data[segmentOffset + i] is tail.limit for the current
            // i: a limit of 10 and an i of 4 give 6, which puts char 4 at byte 10.
            val segmentOffset = tail.limit - i
            // The run stops at the end of the string or when the segment is full, whichever comes
            // first.
            val runLimit = minOf(endIndex, tail.remainingCapacity() + i)

            // Emit a 7-bit character with 1 byte.
            data[segmentOffset + i++] = c.toByte() // 0xxxxxxx

            // Fast-path contiguous runs of ASCII characters.
            while (i < runLimit) {
                val c = string.get(i).code
                if (c >= 0x80) break
                data[segmentOffset + i++] = c.toByte() // 0xxxxxxx
            }

            // Example: a run that starts at i 4 with limit 10 and stops at i 7 gives 7 + 6 - 10 =
            // 3 bytes.
            val runSize: Int = i + segmentOffset - tail.limit // Number of bytes written in this run.
            if (runSize == 1) {
                tail.limit += runSize
                buffer.size += runSize
                continue
            }
            // limit and size are only advanced here, after the run, so they must be committed
            // before the next character is handled.
            if (runSize >= 0 && runSize <= tail.remainingCapacity()) {
                if (runSize != 0) {
                    tail.limit += runSize
                    buffer.size += runSize
                    continue
                }
                if (tail.isEmpty()) {
                    buffer.recycleTail()
                }
                continue
            }
            throw IllegalStateException(
                "Invalid number of bytes written: $runSize. Should be in 0..${tail.remainingCapacity()}"
            )
        } else if (c < 0x800) {
            // Emit a 11-bit character with 2 bytes.
            val tail = buffer.writableSegment(2 /* minimumCapacity */)
            // Example: U+00E9 gives 0xC3 and then 0xA9.
            tail.data[tail.limit] = (c shr 6 or 0xc0).toByte() // 110xxxxx
            tail.data[tail.limit + 1] = (c and 0x3f or 0x80).toByte() // 10xxxxxx
            tail.limit += 2
            buffer.size += 2L
            i++
        } else if (c < 0xd800 || c > 0xdfff) {
            // Emit a 16-bit character with 3 bytes.
            val tail = buffer.writableSegment(3 /* minimumCapacity */)
            tail.data[tail.limit] = (c shr 12 or 0xe0).toByte() // 1110xxxx
            tail.data[tail.limit + 1] = (c shr 6 and 0x3f or 0x80).toByte() // 10xxxxxx
            tail.data[tail.limit + 2] = (c and 0x3f or 0x80).toByte() // 10xxxxxx
            tail.limit += 3
            buffer.size += 3L
            i++
        } else {
            // c is a surrogate. Make sure it is a high surrogate & that its successor is a low
            // surrogate. If not, the UTF-16 is invalid, in which case we emit a replacement
            // character.
            val low = (if (i + 1 < endIndex) string.get(i + 1).code else 0)
            if (c > 0xdbff || low < 0xdc00 || low > 0xdfff) {
                buffer.writeByte('?'.code.toByte())
                i++
                continue
            }

            // UTF-16 high surrogate: 110110xxxxxxxxxx (10 bits)
            // UTF-16 low surrogate:  110111yyyyyyyyyy (10 bits)
            // Unicode code point:    00010000000000000000 + xxxxxxxxxxyyyyyyyyyy (21 bits)
            val codePoint = 0x010000 + (c and 0x03ff shl 10 or (low and 0x03ff))

            // Emit a 21-bit character with 4 bytes.
            val tail = buffer.writableSegment(4 /* minimumCapacity */)
            tail.data[tail.limit] = (codePoint shr 18 or 0xf0).toByte() // 11110xxx
            tail.data[tail.limit + 1] = (codePoint shr 12 and 0x3f or 0x80).toByte() // 10xxxxxx
            tail.data[tail.limit + 2] = (codePoint shr 6 and 0x3f or 0x80).toByte() // 10xxyyyy
            tail.data[tail.limit + 3] = (codePoint and 0x3f or 0x80).toByte() // 10yyyyyy
            tail.limit += 4
            buffer.size += 4L
            i += 2
        }
    }

    emitCompleteSegments()
}
