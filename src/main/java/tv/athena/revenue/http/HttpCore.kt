/*
 * Builds an OkHttp client with a retry interceptor, 10-second connect, read and write timeouts, a
 * per-host cookie jar and a custom DNS lookup. It exposes that client through a lazily created
 * singleton. Each constructed HttpCore sets the static client and feeds the cookie jar from its
 * own cookieStore.
 */
package tv.athena.revenue.http

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.Cookie
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

import unnamed.HttpDnsLookup
import unnamed.RetryInterceptor2

open class HttpCore {
    /**
     * Shared with HttpCookieJar, which locks on this map for each read and write.
     */
    @JvmField
    val cookieStore: HashMap<String, List<Cookie>> = HashMap()

    companion object {
        val JSON: MediaType = "application/json;charset=utf-8".toMediaType()
        val STREAM: MediaType = "application/octet-stream".toMediaType()

        /**
         * Markdown format
         */
        private val MARKDOWN = "text/x-markdown;charset=utf-8".toMediaType()

        // Null until the first HttpCore is constructed. Each later construction replaces it with a
        // new client.
        @JvmField
        var client: OkHttpClient? = null

        /**
         * Single instance
         */
        @Volatile
        @JvmField
        var instance: HttpCore? = null

        // Written by the response callbacks; holds the last body any of them read.
        @JvmField
        var lastResponse: String? = null

        @JvmStatic
        fun getInstance(): HttpCore? {
            // Double-checked locking: the volatile field lets the unlocked check skip the lock
            // once an instance exists. The second check stops two threads from both creating one.
            if (null == instance) {
                synchronized(HttpCore::class.java) {
                    if (null == instance) {
                        instance = HttpCore()
                    }
                }
            }
            return instance
        }
    }

    init {
        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        val retry = RetryInterceptor2()
        retry.retryCount = 0
        retry.maxRetry = 3
        builder.addInterceptor(retry)
        builder.connectTimeout(10L, TimeUnit.SECONDS)
        builder.readTimeout(10L, TimeUnit.SECONDS)
        builder.writeTimeout(10L, TimeUnit.SECONDS)
        // cookieStore is declared above this block, so it is already initialized when the jar
        // receives this.
        builder.cookieJar(HttpCookieJar(this))
        builder.dns(HttpDnsLookup.getInstance())
        client = builder.build()
    }
}
