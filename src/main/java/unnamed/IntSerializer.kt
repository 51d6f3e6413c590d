/*
 * Serializes Int values by passing them straight to the encoder's writeInt and reading them back
 * with readInt.
 */
package unnamed

import kotlinx.serialization.KSerializer

@PublishedApi
internal object IntSerializer : KSerializer<Int> {
  override val descriptor: TypeDescriptor = PrimitiveDescriptor("kotlin.Int", SingletonState.PausedState)
  override fun serialize(encoder: ValueWriter, value: Int) { encoder.writeInt(value) }
  override fun deserialize(decoder: ValueReader): Int { return decoder.readInt() }
}
