/*
 * An OkHttp call built straight from its client and request (not a web socket).
 */
package unnamed

typealias HttpCall = okhttp3.internal.connection.RealCall
