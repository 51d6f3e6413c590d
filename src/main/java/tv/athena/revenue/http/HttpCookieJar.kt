/*
 * Keeps cookies per host in the owning HttpCore's cookieStore, so requests to a host send back
 * what that host last set.
 */
package tv.athena.revenue.http

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Cookie管理器，用于缓存会话返回的Cookies
 */
internal class HttpCookieJar(private val httpCore: HttpCore) : CookieJar {

    override fun saveFromResponse(
        url: HttpUrl,
        cookies: List<Cookie>
    ) {
        // The map is a plain HashMap, so every access locks on the map itself.
        synchronized(httpCore.cookieStore) {
            // Keyed by host only: a later response from the same host replaces its whole cookie
            // list.
            httpCore.cookieStore[url.host] = cookies
        }
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = synchronized(httpCore.cookieStore) { httpCore.cookieStore[url.host] }
        // A host with no stored cookies gets an empty list rather than null.
        return if (cookies != null) cookies else ArrayList<Cookie>()
    }
}
