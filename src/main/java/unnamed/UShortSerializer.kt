/*
 * Encodes UShort as an inline short by reinterpreting its bits, so 65535 is written as -1 and read
 * back as 65535.
 */
package unnamed

/**
 * Handles serialization and deserialization of the built-in [UShort] type.
 */
@PublishedApi
internal object UShortSerializer : ValueSerializer<UShort> {
    override val descriptor = buildInlineDescriptor("kotlin.UShort", ShortValueSerializer)
    override fun serialize(encoder: ValueWriter, value: UShort) = encoder.writeInline(descriptor).writeShort(value.toShort())
    override fun deserialize(reader: ValueReader): UShort = reader.readInline(descriptor).readShort().toUShort()
}
