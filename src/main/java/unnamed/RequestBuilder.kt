/*
 * Collects the parts of an outgoing HTTP request (URL, method, headers, body, a supervisor job and
 * an attribute store) and turns them into an HttpRequestData in build(). Callers either set the
 * public fields or clone another builder with copyFrom, and call build() last. build() succeeds
 * only when body is already an OutgoingContent. Otherwise it passes the body to ErrorUtils.fail
 * and returns null. The attribute store holds both the body's TypeInfo and a per-request map of
 * engine capabilities.
 */
package unnamed

import io.ktor.http.URLBuilder
import io.ktor.http.content.OutgoingContent
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HeadersBuilder
import io.ktor.util.Attributes

class RequestBuilder : MessageBuilder {
    val urlBuilder = URLBuilder()

    var httpMethod = RequestMethod.DEFAULT

    override val headers: HeadersBuilder = HeadersBuilder()

    var body: Any = EmptyContent

    /**
     * Becomes the executionContext of the built request. copyFrom never replaces it, so each
     * builder keeps its own job.
     */
    var job: CompletableJob = SupervisorJob()

    val attributes: Attributes = ComponentFactory.create()

    fun build(): HttpRequestData? {
        val url = urlBuilder.build()
        val method = httpMethod
        val builtHeaders = headers.defaultOptions()
        // The as? cast gives null for any body that is not an OutgoingContent, including a raw
        // object that has not been transformed, and that sends control to the failure path below.
        val bodyType = body as? OutgoingContent

        if (bodyType != null) {
            return HttpRequestData(
                url = url,
                method = method,
                headers = builtHeaders,
                body = bodyType,
                executionContext = job,
                attributes = attributes
            )
        }

        // The body itself goes to ErrorUtils.fail together with the message, and the method then
        // returns null.
        ErrorUtils.fail(body, "No request transformation found: ")
        return null
    }

    /**
     * Stores the TypeInfo under the body-type key, or removes that key when given null, so a type
     * left by an earlier body does not stay attached.
     */
    fun setExecutionContext(body: TypeInfo?) {
        val type = body

        if (type != null) {
            attributes.put2(BodyTypeAttributeKeys.bodyTypeAttributeKey, type)
        } else {
            attributes.remove2(BodyTypeAttributeKeys.bodyTypeAttributeKey)
        }
    }

    fun putAttribute(
        key: EngineCapability<Any>,
        value: Any
    ) {
        val store = attributes
        // The capability map is created on first use and shared by later calls. A second put with
        // the same key replaces the earlier value.
        store.getOrPut(EngineCapabilityTypes.engineCapabilities) {
            mutableMapOf()
        }[key] = value
    }

    fun setMethod(method: RequestMethod) {
        this.httpMethod = method
    }

    /**
     * Copies the method, body, body type, URL, headers and all attributes from the other builder.
     * The job is not copied.
     */
    fun copyFrom(builder: RequestBuilder) {
        httpMethod = builder.httpMethod
        body = builder.body
        val executionContext = builder.attributes
        setExecutionContext(executionContext.get2(BodyTypeAttributeKeys.bodyTypeAttributeKey))
        val source = builder.urlBuilder
        val urlBuilder = urlBuilder
        UrlBuilderUtils.takeFrom(urlBuilder, source)
        urlBuilder.d(urlBuilder.h_3)
        HeadersUtils.appendAll(headers, builder.headers)
        // Copies every attribute key from the source, and that includes the body-type key already
        // set above.
        for (n in executionContext.keys()) {
            this@RequestBuilder.attributes.put2(n, executionContext.getOrNull(n))
        }
    }

    companion object
}
