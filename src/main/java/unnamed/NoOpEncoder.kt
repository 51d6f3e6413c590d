/*
 * Sink whose every encode method returns without doing anything, so any value serialized through
 * it produces no output.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

/**
 * Encoder that discards every value written to it.
 */
class NoOpEncoder : AbstractSink() {
    override fun encodeNull() = Unit
    override fun encodeByte(value: Byte) = Unit
    override fun encodeShort(value: Short) = Unit
    override fun encodeInt(value: Int) = Unit
    override fun encodeLong(value: Long) = Unit
    override fun encodeFloat(value: Float) = Unit
    override fun encodeDouble(value: Double) = Unit
    override fun encodeBoolean(value: Boolean) = Unit
    override fun encodeChar(value: Char) = Unit
    override fun encodeString(value: String) = Unit
    override fun encodeValue(value: Any) = Unit
    override fun encodeEnum(enumDescriptor: SerialDescriptor, index: Int) = Unit
    override val serializersModule: SerializersModule
        get() = emptyModule

    /**
     * One empty module is shared by all instances and returned as serializersModule. No contextual
     * or polymorphic serializer can be found through this encoder.
     */
    companion object {
        val emptyModule = EmptySerializersModule()
    }
}
