/*
 * Encoder that stores each encoded string under one fixed tag in the given registry as an unquoted
 * literal, taking its serializers module from that registry's format.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class ListLikeEncoder(
    val json: ServiceRegistry,
    val tag: String,
    val descriptor: SerialDescriptor
) : AbstractSink() {

    // Strings are stored as unquoted literals bound to the descriptor
    override fun encodeString(value: String) {
        val literal = LiteralElement(value, false, descriptor)
        json.putElement(tag, literal)
    }

    override val serializersModule: SecondClassOptionRegistry
        get() = json.format.serializersModule

}
