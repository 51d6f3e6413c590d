/*
 * Implements UrlRequestApi with no effect: fetch always yields an empty set, submitForm returns
 * null and upload does nothing.
 */
package unnamed

import io.ktor.http.Cookie
import io.ktor.http.Url

class EmptyCookieStorage : UrlRequestApi {
    override suspend fun fetch(url: Url): Set<Cookie> {
        return emptySet()
    }

    override suspend fun submitForm(url: Url, map: Map<String, String>): Any? {
        return null
    }

    override suspend fun upload(url: Url, record: FrameRecord) {
    }
}
