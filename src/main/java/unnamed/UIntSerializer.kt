/*
 * Serializes UInt as an inline value stored in a plain Int.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal object UIntSerializer : KSerializer<UInt> {
    override val descriptor: SerialDescriptor = DescriptorFactory.inlineDescriptor("kotlin.UInt", IntSerializer)
    /**
     * Bits are reinterpreted, so 4294967295u is written as -1 and read back unchanged.
     */
    override fun serialize(encoder: ValueWriter, value: UInt) = encoder.bindSource(descriptor).writeInt(value.toInt())
    override fun deserialize(decoder: ValueReader): UInt = decoder.readInline(descriptor).readInt().toUInt()
}
