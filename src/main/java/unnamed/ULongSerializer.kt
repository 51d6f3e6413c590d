/*
 * Stores a ULong as the Long with the same 64 bits, so ULong.MAX_VALUE is written as -1 and
 * decodes back to MAX_VALUE.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.internal.PrimitiveSerialDescriptor

/**
 * A [KSerializer] for [ULong] class.
 */
@PublishedApi
internal object ULongSerializer : KSerializer<ULong> {
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("kotlin.ULong", PrimitiveKind.LONG)

  override fun serialize(writer: Encoder, value: ULong) = writer.encodeInline(descriptor).encodeLong(value.toLong())
  override fun deserialize(reader: Decoder): ULong = reader.decodeInline(descriptor).decodeLong().toULong()
}
