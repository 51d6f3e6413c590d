/*
 * Wraps a stream as Ktor read-channel content. The length comes from the request's Content-Length
 * header, and the content type defaults to application/octet-stream when none is given.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toByteReadChannel
import java.io.InputStream

class StreamResponseBody(
    requestBuilder: HttpRequestBuilder,
    contentType: ContentType?,
    private val stream: Any?,
) : OutgoingContent.ReadChannelContent() {
    /**
     * Parsed once, at construction. A non-numeric header throws NumberFormatException here, and a
     * missing header leaves the length null, meaning unknown.
     */
    private val contentLengthHeader: Long? = requestBuilder.headers[HttpHeaders.ContentLength]?.toLong()

    private val resolvedContentType: ContentType = contentType ?: ContentType.Application.OctetStream

    override val contentLength: Long? get() = contentLengthHeader

    override val contentType: ContentType get() = resolvedContentType

    override fun readFrom(): ByteReadChannel {
        // The stream must be an InputStream; any other value, null included, throws at this cast.
        return (stream as InputStream).toByteReadChannel()
    }
}
