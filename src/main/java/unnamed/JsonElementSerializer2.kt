/*
 * Serializer for any JsonElement. Decoding converts the decoder to a JSON reader and reads one
 * whole element. Encoding first checks for a JSON writer, then passes the value to encoder.accept
 * with a different first argument for each of the three subtypes.
 */
package unnamed

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@PublishedApi
internal object JsonElementSerializer2 : zi2<JsonElement> {
    @JvmField
    val descriptor: zb4 = DescriptorFactory2.build(
        "kotlinx.serialization.json.JsonElement", 
        SerializerBase.ObjectSerializerB, 
        arrayOfNulls(0), 
        LambdaDispatcher(1)
    )

    override fun a(): zb4 = descriptor
    
    override fun d(decoder: ValueReader): JsonElement = 
        JsonInput.toJsonReader(decoder).readElement()

    override fun e(encoder: ValueWriter, value: JsonElement) {
        JsonInput.requireJsonWriter(encoder)
        
        when (value) {
            is JsonPrimitive -> encoder.accept(yh2.a, value)
            is JsonObject -> encoder.accept(sh2.a_4, value)
            is JsonArray -> encoder.accept(mg2.a_4, value)
            else -> SwitchDispatcher2.throwNoWhenBranchMatched()
        }
    }
}
