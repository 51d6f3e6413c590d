/*
 * Serializes a single Byte by passing it straight to the writer and reading it straight back,
 * under the primitive descriptor named kotlin.Byte.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal object ByteSerializer : KSerializer<Byte> {
    public override val descriptor: SerialDescriptor = PrimitiveDescriptor("kotlin.Byte", SingletonState.LoadingState)

    public override fun serialize(encoder: ValueWriter, `value`: Byte) {
        encoder.writeByte(`value`)
    }

    public override fun deserialize(decoder: ValueReader): Byte = decoder.readByte()
}
