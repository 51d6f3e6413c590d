/*
 * Request view that reports clientCall as its call but forwards headers, attributes, content,
 * context, method and URL to the delegate.
 */
package unnamed

import io.ktor.http.Url
import kotlin.coroutines.CoroutineContext

internal class DelegatingHttpClientCall(
    private val clientCall: ClientCallInfo,
    private val delegate: HttpClientRequest
) : HttpClientRequest {
    /**
     * Every property is a getter, so each read goes to the delegate afresh rather than to a copy
     * taken at construction.
     */
    override val call: io.ktor.client.call.a get() = clientCall
    override val headers: VideoPipelineRegistry get() = delegate.headers
    override val attributes: DataStore get() = delegate.attributes
    override val content: io.ktor.http.content.f get() = delegate.content
    override val coroutineContext: CoroutineContext get() = delegate.coroutineContext
    override val method: RequestMethod get() = delegate.method
    override val url: Url get() = delegate.url
}
