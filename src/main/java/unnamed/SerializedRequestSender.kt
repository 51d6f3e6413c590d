/*
 * Decodes a JSON payload into a typed response with a JsonObjectDecoder built from the format, the
 * service name and the strategy's descriptor.
 */
package unnamed

import kotlinx.serialization.json.JsonObject

object SerializedRequestSender {
    @JvmStatic
    fun <RESPONSE> executeJsonRequest(
        json: JsonFormat,
        service: String,
        payload: JsonObject,
        decodingStrategy: ResultProvider2<RESPONSE>
    ): RESPONSE {
        return JsonObjectDecoder(json, payload, service, decodingStrategy.descriptor()).decodeValue(decodingStrategy)
    }
}
