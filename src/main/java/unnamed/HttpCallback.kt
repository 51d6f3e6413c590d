/*
 * Callback of an asynchronous HTTP call: OkHttp's.
 */
package unnamed

typealias HttpCallback = okhttp3.Callback
