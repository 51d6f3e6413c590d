/*
 * Keeps an in-memory set of FrameRecord objects for each Url behind UrlRequestApi; fetch returns
 * an empty set for an unknown Url.
 */
package unnamed

import io.ktor.http.Url

class UrlRegistry : UrlRequestApi {

    private val routeTable = ConcurrentHashMapWrapper<Url, MutableSet<FrameRecord>>()

    override suspend fun fetch(url: Url): Set<FrameRecord> = routeTable[url] ?: emptySet()

    override suspend fun submitForm(url: Url, params: Map<String, String>): FrameRecord? {
        routeTable.getOrCreate(url) {
            mutableSetOf()
        }.forEach {
            // An empty params map matches the first record found; otherwise every key must equal
            // that record's header value.
            if (params.isEmpty() || params.all { (k, v) -> it.headers[k] == v }) {
                return it
            }
        }
        return null
    }

    override suspend fun upload(url: Url, body: FrameRecord) {
        val prev = routeTable.getOrCreate(url) {
            mutableSetOf()
        }
        // If an equal record is already stored, it is removed and the new one added, so the set
        // keeps the latest instance.
        if (!prev.add(body)) {
            prev.remove(body)
            prev.add(body)
        }
    }
}
