/*
 * Suspending hook that processes a request builder and returns any result.
 */
package unnamed

interface SuspendHandler {
    suspend fun handle(builder: RequestBuilder): Any?
}
