/*
 * The HTTP client the file transfer and network code hold: OkHttp's client.
 */
package unnamed

typealias HttpClient = okhttp3.OkHttpClient
