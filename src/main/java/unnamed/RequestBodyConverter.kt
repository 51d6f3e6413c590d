/*
 * Maps each Ktor outgoing-content variant onto an OkHttp request body, choosing in-memory bytes, a
 * streamed body, an empty body or a failure.
 */
package unnamed

import io.ktor.client.call.UnsupportedContentTypeException
import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.writer
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import kotlin.coroutines.CoroutineContext

/**
 * Converts Ktor OutgoingContent to an OkHttp RequestBody.
 */
object RequestBodyConverter {
    @OptIn(DelicateCoroutinesApi::class)
    @JvmStatic
    fun toRequestBody(content: OutgoingContent, context: CoroutineContext): RequestBody {
        return when (content) {
            is OutgoingContent.ByteArrayContent -> {
                val byteArray = content.bytes()
                // A null content type turns into the text "null", which toMediaTypeOrNull rejects,
                // so the body then has no media type.
                val mediaType = content.contentType.toString().toMediaTypeOrNull()
                byteArray.toRequestBody(mediaType)
            }
            is OutgoingContent.ReadChannelContent -> {
                // The lambda calls readFrom again each time it runs, so every call gives a fresh
                // channel.
                StreamRequestBody(content.contentLength) {
                    content.readFrom()
                }
            }
            is OutgoingContent.WriteChannelContent -> {
                StreamRequestBody(content.contentLength) {
                    // Starts a writer coroutine in GlobalScope with the caller's context and
                    // returns the channel that writeTo fills.
                    GlobalScope.writer(context) { content.writeTo(channel) }.channel
                }
            }
            is OutgoingContent.NoContent -> {
                byteArrayOf().toRequestBody(null)
            }
            is OutgoingContent.ContentWrapper -> {
                // Wrappers are unwrapped recursively until a concrete variant is reached.
                toRequestBody(content.delegate(), context)
            }
            is OutgoingContent.ProtocolUpgrade -> {
                // Upgrade content has no body form, so conversion fails.
                throw UnsupportedContentTypeException(content)
            }
        }
    }
}
