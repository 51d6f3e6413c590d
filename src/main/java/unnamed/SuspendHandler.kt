/*
 * Suspending hook that processes a request builder and returns any result.
 */
package unnamed

import io.ktor.client.request.HttpRequestBuilder

interface SuspendHandler {
    suspend fun handle(builder: HttpRequestBuilder): Any?
}
