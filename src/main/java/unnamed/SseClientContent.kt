/*
 * Wraps outgoing request content for server-sent events and keeps the retry, keep-alive and
 * reconnect settings alongside the request builder and coroutine context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import io.ktor.util.InternalAPI

@InternalAPI
internal class SseClientContent(
    private val retryDelay: Long,
    private val keepAlive: Boolean,
    private val reconnect: Boolean,
    private val retryCount: Int,
    private val context: CoroutineContext,
    private val requestBuilder: RequestBuilder,
    content: io.ktor.http.content.f,
) : io.ktor.http.content.f.b(content) {

    /**
     * Built once at construction from the wrapped content's c() headers plus Accept for event
     * streams and Cache-Control no-store; c() then returns this same object on every call.
     */
    private val defaultHeaders = HeadersImpl().run {
        appendAll(content.c())
        append("Accept", MediaTypes.textTypes.eventStream.toString())
        append("Cache-Control", "no-store")
        build()
    }

    override fun c(): VideoPipelineRegistry = defaultHeaders

    /**
     * Copies keep every setting and swap in only the new content, whose headers are built again.
     */
    override fun e(content: io.ktor.http.content.f): SseClientContent = SseClientContent(
        retryDelay, keepAlive, reconnect, retryCount, context, requestBuilder, content
    )

    override fun toString(): String {
        return "SSEClientContent"
    }
}
