/*
 * Converts between strings and buffered byte sources or sinks using a charset codec.
 */
package unnamed

import java.nio.charset.CharsetDecoder
import java.nio.charset.CharsetEncoder

internal object TextCodecs {
    fun decodeToString(decoder: CharsetDecoder, source: BufferedSource2): String {
        // The capacity is capped at Int.MAX_VALUE, so the Int conversion cannot overflow.
        val result = StringBuilder(minOf(Int.MAX_VALUE.toLong(), source.buffer.size).toInt())

        // Only the decoder's charset is used. UTF-8 goes through readUtf8, and other charsets
        // decode the remaining bytes at once.
        if (decoder.charset() == Charsets.UTF_8) {
            result.append(source.readUtf8())
        } else {
            // -1 reads everything that is left in the source
            val allBytes = source.readBytes(-1)
            result.append(String(allBytes, decoder.charset()))
        }

        return result.toString()
    }

    fun writeEncoded(
        encoder: CharsetEncoder,
        sink: BufferSink,
        data: CharSequence,
        beginIndex: Int,
        endIndex: Int
    ) {
        var index = beginIndex
        // Writes encoded chunks in turn, advancing index past the characters of each chunk until
        // it reaches endIndex.
        while (index < endIndex) {
            var next = index + 1
            if (Character.isHighSurrogate(data[index]) && next < endIndex && Character.isLowSurrogate(data[next])) next++
            val chunk = CharEncodeUtil.encodeChunk(encoder, data, index, next)
            sink.write(chunk, 0, chunk.size)
            check(chunk.size >= 0)
            index = next
        }
    }
}
