/*
 * Holds one HTTP request's url, method, headers, body, job and attributes, and reads engine
 * capabilities from the attributes.
 */
package unnamed

import io.ktor.http.Url
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class HttpRequestData(
    val url: Url,
    val method: RequestMethod,
    val headers: HeadersImpl,
    val body: io.ktor.http.content.f,
    job: CompletableJob,
    val attributes: DataStore
) {
    val job: Job = job

    /**
     * Computed once at construction, so capabilities added later are not reflected, unlike
     * attribute, which is re-read on every access.
     */
    val keys: Set<*> =
        attributes.getOrNull(EngineCapabilityTypes.engineCapabilities)?.keys ?: emptySet<Any>()

    public final val attribute: Any?
        get() = attributes.getOrNull(EngineCapabilityTypes.engineCapabilities)?.get(TimeoutCapability)

    override fun toString(): String = "HttpRequestData(url=$url, method=$method)"
}
