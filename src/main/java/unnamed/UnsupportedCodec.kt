/*
 * Every member except childSerializers() fails with IllegalStateException, including a plain read
 * of descriptor, because its getter throws on every access.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * Exposes [serializer] as its only child serializer; descriptor, serialization and
 * deserialization are unsupported.
 */
class UnsupportedCodec(private val serializer: KSerializer<Any>) : ChildSerializersProvider<Any> {
    override val descriptor: SerialDescriptor get() = throw IllegalStateException("unsupported")

    /**
     * Returns a new one-element array on each call.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(serializer)

    override fun deserialize(decoder: ValueReader): Any {
        throw IllegalStateException("unsupported")
    }

    override fun serialize(encoder: ValueWriter, value: Any) {
        throw IllegalStateException("unsupported")
    }
}
