/*
 * Pairs an optional request with an optional response, and declares two empty nested tag classes.
 */
package unnamed

class HttpPair(val request: okhttp3.Request?, val response: okhttp3.Response?) {
    class RequestTag {}
    class ResponseTag {}
}
