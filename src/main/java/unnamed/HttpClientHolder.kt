/*
 * Lazily builds one shared OkHttpClient that follows redirects, retries failed connections, and uses
 * 60 s connect, 120 s read and 60 s write timeouts.
 */
package unnamed

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * HttpClient 单例持有者
 */
object HttpClientHolder {
    @JvmField
    var httpClient: OkHttpClient? = null

    fun getHttpClient(): OkHttpClient {
        if (httpClient == null) {
            // The second null check inside the lock on OkHttpClient's class keeps two racing threads
            // from both building a client.
            synchronized(OkHttpClient::class.java) {
                if (httpClient == null) {
                    httpClient = okhttp3.OkHttpClient.Builder().apply {
                            followRedirects(true)
                            retryOnConnectionFailure(true)
                            connectTimeout(60000L, TimeUnit.MILLISECONDS)
                            readTimeout(120000L, TimeUnit.MILLISECONDS)
                            writeTimeout(60000L, TimeUnit.MILLISECONDS)
                        }.build()
                }
            }
        }
        return httpClient!!
    }
}
