/*
 * Presents an already-read body as a new HttpResponse. Status, headers, times, version and context
 * are taken from the original response at construction. The body is served from the held byte
 * array.
 */
package unnamed

import io.ktor.client.call.HttpClientCall
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext
import io.ktor.http.HttpStatusCode

class HttpResponseData(
    val clientCall: ClientCallInfo,
    val bodyBytes: ByteArray,
    response: HttpResponse,
) : HttpResponse() {
    override val call: HttpClientCall get() = clientCall
    override val status: HttpStatusCode = response.status
    /**
     * toReadChannel is called on every access, and no channel is stored between reads.
     */
    override val content: ByteReadChannel get() = ByteChannelFactory.toReadChannel(bodyBytes)
    override val requestTime: GMTDate = response.requestTime
    override val responseTime: GMTDate = response.responseTime
    override val headers: Headers = response.headers
    override val version: HttpProtocolVersion = response.version
    override val coroutineContext: CoroutineContext = response.coroutineContext
}
