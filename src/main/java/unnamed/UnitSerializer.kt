/*
 * Serializes Kotlin's Unit by delegating both directions and the descriptor to an
 * InstanceSerializer built over the Unit object.
 */
package unnamed

import kotlinx.serialization.KSerializer

@PublishedApi
internal object UnitSerializer : KSerializer<Unit> {
  val delegate = InstanceSerializer(Unit)
  override val descriptor get() = delegate.descriptor

  override fun deserialize(decoder: Decoder): Unit {
    delegate.deserialize(decoder)
    // The decoded value is ignored, since Unit has exactly one instance.
    return Unit
  }

  override fun serialize(encoder: Encoder, value: Unit) {
    delegate.serialize(encoder, value)
  }
}
