/*
 * Pairs an optional request with an optional response, and declares two empty nested tag classes.
 */
package unnamed

class HttpPair(val request: okhttp3.o?, val response: okhttp3.t?) {
    class RequestTag {}
    class ResponseTag {}
}
