/*
 * Reads one HTTP response as a server-sent event stream. onResponse passes responses whose a() is
 * false, or whose content type is not text/event-stream, to requestContext.c. Otherwise it
 * completes requestContext.c_3 with a copy of the response whose body is replaced, then feeds the
 * real body to SseReader until processNextEvent returns false. It ends with
 * requestContext.a(null).
 */
package unnamed

import java.io.IOException
import okhttp3.Callback
import okhttp3.internal.connection.RealCall

class SseCallback(
    client: okhttp3.o,
    private val requestContext: io.ktor.client.engine.okhttp.e
) : Cancellable, SseReader.SseListener, Callback {
    /**
     * Must be assigned before cancel or onResponse runs, or the lateinit access throws.
     */
    lateinit var call: RealCall

    override fun cancel() {
        call.cancel()
    }

    override fun onFailure(call: Call, e: IOException) {
        requestContext.c(this, e, null)
    }

    override fun onResponse(call: Call, response: okhttp3.t) {
        response.use { okResponse ->
            if (!okResponse.a()) {
                requestContext.c(this, null, okResponse)
                return
            }
            val responseBody = okResponse.g
            val contentType = responseBody.d()
            if (contentType == null || contentType.b != "text" || contentType.c != "event-stream") {
                requestContext.c(
                    this,
                    IllegalStateException("Invalid content-type: ${responseBody.d()}"),
                    okResponse
                )
                return@use
            }

            this.call.cancelTimeout()

            // responseBody was taken from g beforehand, so the reader keeps the live body while
            // the completed value carries TimeUtils2.emptyResponseBody.
            val observableResponse = okResponse.b().apply {
                g = TimeUtils2.emptyResponseBody
            }.a()

            val reader = SseReader(responseBody.r(), this)
            try {
                requestContext.c_3.complete(observableResponse)
                // Once we are done with the loop, the entire response was consumed.
                while (reader.processNextEvent()) {
                    // doing nothing...
                }
            } catch (e: Exception) {
                // The return skips requestContext.a(null), and use still closes the response on
                // the way out.
                requestContext.c(this, e, observableResponse)
                return@use
            }
            requestContext.a(null)
        }
    }
}
