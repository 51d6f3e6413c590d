/*
 * Decides whether a cookie applies to a URL by checking domain, path and the secure flag, in that
 * order.
 */
package unnamed

import io.ktor.http.Cookie
import io.ktor.http.Url

object CookieMatcher {
    @JvmStatic
    fun matchesCookie(cookie: Cookie, url: Url): Boolean = with(cookie) {
        // A null domain or path goes to error() rather than being treated as a match.
        if (domain == null) {
            error("Domain field should have the default value")
            return false
        }

        // Both sides are normalized the same way and a leading dot is dropped, so ".example.com"
        // and "example.com" compare equal.
        val normalizedDomain = HostNormalizer.normalize(domain!!).trimStart('.')
        val normalizedPath: String
        if (path == null) {
            error("Path field should have the default value")
            return false
        }

        // A trailing slash is forced on both paths so that "/docs" matches "/docs/a" but not
        // "/docsx": "/docsx/" does not start with "/docs/".
        normalizedPath = with(path!!) {
            if (endsWith('/')) {
                this
            } else {
                "$this/"
            }
        }

        val urlHost = HostNormalizer.normalize(url.host)
        val urlPath = url.encodedPath.let { response ->
            if (response.endsWith('/')) {
                response
            } else {
                "$response/"
            }
        }

        // Suffix matching is skipped for IP-address hosts, so such a host matches only when it
        // equals the domain exactly.
        val hostIsValid = urlHost == normalizedDomain || (
                (!HostPatternHolder.ipAddressPattern.regex.matches(urlHost)) && urlHost.endsWith(".$normalizedDomain"))
        val pathIsValid = normalizedPath == "/" || (urlPath == normalizedPath) || (urlPath.startsWith(normalizedPath))

        if (!hostIsValid || !pathIsValid) {
            return false
        }

        if (secure && !isSecureProtocol(url.protocol)) return false

        return true
    }
}
