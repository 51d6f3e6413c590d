/*
 * An OkHttp request body whose bytes come from a Ktor byte channel. The provider is called on each
 * writeTo, and the channel is read through an input stream and copied whole into the sink.
 */
package unnamed

import io.ktor.client.engine.okhttp.StreamAdapterIOException
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody

class StreamRequestBody(
    private val contentLength: Long?,
    private val bodyProvider: () -> Any?
) : RequestBody() {

    override fun contentLength(): Long {
        // -1 tells OkHttp that the length is unknown.
        return contentLength ?: -1L
    }

    override fun contentType(): MediaType? {
        return null
    }

    override fun writeTo(sink: ByteWriter) {
        try {
            val channel = bodyProvider() as io.ktor.utils.io.c

            // Reads the channel through an input stream and copies it into the sink.
            val source = StreamIo.source(io.ktor.utils.io.jvm.javaio.a(channel))
            source.use {
                sink.writeAll(it)
            }
        } catch (cause: IOException) {
            // IOExceptions pass through unchanged, and any other throwable is wrapped in
            // StreamAdapterIOException, so OkHttp only ever sees IOExceptions here.
            throw cause
        } catch (cause: Throwable) {
            throw StreamAdapterIOException(cause)
        }
    }
}
