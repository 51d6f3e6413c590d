/*
 * Wraps a request so that every property reads through to the delegate except call, which returns
 * the execution context given at construction. Each property is a getter, so changes seen through
 * the delegate also show in the wrapper.
 */
package unnamed

import io.ktor.http.Url

import kotlin.coroutines.CoroutineContext

/**
 * [HttpRequest] decorator that overrides [call].
 */
internal class DelegatingHttpRequest(
    private val executionContext: ExecutionContext,
    private val delegate: HttpRequest
) : HttpRequest {
    override val call: io.ktor.client.call.a get() = executionContext
    override val body: VideoPipelineRegistry get() = delegate.body
    override val attributes: b9 get() = delegate.attributes
    override val content: io.ktor.http.content.f get() = delegate.content
    override val coroutineContext: CoroutineContext get() = delegate.coroutineContext
    override val method: RequestMethod get() = delegate.method
    override val url: Url get() = delegate.url
}
