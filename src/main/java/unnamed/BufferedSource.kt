/*
 * Buffered byte source that adds typed reads, skipping, searching and option selection on top of
 * ReadableSource. Because it extends ReadableByteChannel, it can be passed wherever a NIO channel
 * is expected, and inputStream() also adapts it for java.io.
 */
package unnamed

import java.io.EOFException
import java.io.InputStream
import java.nio.channels.ReadableByteChannel
import java.nio.charset.Charset
import okio.ByteString

interface BufferedSource : ReadableSource, ReadableByteChannel {
    fun bufferedSize(): Long

    fun require(byteCount: Long)

    fun readTo(sink: Buffer2, byteCount: Long)

    fun readByte(): Byte

    fun readShort(): Short

    fun readInt(): Int

    fun readLong(): Long

    fun skip(byteCount: Long)

    fun readString(charset: Charset): String

    fun readUtf8Line(): String?

    fun readUtf8Bytes(byteCount: Long): String

    fun readByteString(byteCount: Long): ByteString

    fun select(options: Options): Int

    @Throws(EOFException::class)
    fun readFully(sink: ByteArray)

    fun inputStream(): InputStream

    fun indexOf(byteString: ByteString): Long
}
