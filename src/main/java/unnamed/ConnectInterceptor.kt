/*
 * Interceptor step that finds a connection for the call, creates a codec on it, wraps both in an
 * Exchange stored on the call, and continues with a copy of the chain carrying that exchange.
 * State checks and flag updates on the call happen under the call's monitor, while the connection
 * search runs outside it.
 */
package unnamed

import java.io.IOException

import okhttp3.Response
import okhttp3.internal.connection.RouteException

/** Opens a connection to the target server and proceeds to the next interceptor. */
internal object ConnectInterceptor : RequestInterceptor {
    override fun intercept(chain: RequestInterceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val call = realChain.call
        synchronized(call) {
            check(!call.released) { "released" }
            check(!call.exchangeRequired) { "Check failed." }
            check(!call.hasExchange) { "Check failed." }
        }
        val exchangeFinder = call.exchangeFinder!!
        val client = call.client
        // Failures are recorded on the exchange finder before they propagate. A RouteException is
        // tracked through its last connect exception and rethrown; any other IOException is
        // tracked and then wrapped in a RouteException.
        val codec = try {
            val connection = exchangeFinder.find(
                realChain.connectTimeoutMillis,
                realChain.readTimeoutMillis,
                realChain.writeTimeoutMillis,
                client.pingIntervalMillis,
                realChain.request.method != "GET"
            )
            connection.newCodec(client, realChain)
        } catch (e: RouteException) {
            exchangeFinder.trackFailure(e.lastConnectException)
            throw e
        } catch (e: IOException) {
            exchangeFinder.trackFailure(e)
            throw RouteException(e)
        }
        val exchange = Exchange(call, call.eventListener, exchangeFinder, codec)

        call.exchange = exchange
        call.interceptorScopedExchange = exchange
        // Both flags are set together under the call's lock, so other threads never see one set
        // without the other.
        synchronized(call) {
            call.hasExchange = true
            call.exchangeRequired = true
        }
        // Cancellation is checked only after the exchange is attached, so a cancel that happens
        // while connecting surfaces here as an IOException.
        if (call.canceled) throw IOException("Canceled")
        return realChain.copy(exchange = exchange).proceed(realChain.request)
    }
}
