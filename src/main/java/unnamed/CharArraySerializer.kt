/*
 * Serializes CharArray values through the shared array serializer, with CharSerializer as the
 * element serializer. Writing encodes the first size chars by their index. Reading appends each
 * decoded char to a GrowableCharArray.
 */
package unnamed

import kotlin.PublishedApi
import kotlinx.serialization.KSerializer

@PublishedApi
internal object CharArraySerializer : ArraySerializer<Char, CharArray, GrowableCharArray>(CharSerializer),
	KSerializer<CharArray> {
	override fun collectionSize(array: CharArray): Int = array.size
	override fun deserialize(decoder: PrimitiveDecoder, index: Int, builder: GrowableCharArray) {
		val value = decoder.decodeCharElement(descriptor, index)
		PrimitiveArrayBuilder.advance(builder)
		// Each char is stored at the builder's current count, and count then grows by one, so the
		// chars keep the order in which they were decoded.
		builder.chars[builder.count] = value
		builder.count++
	}
	override fun toBuilder(array: CharArray): GrowableCharArray {
		return GrowableCharArray().also { builder ->
			builder.chars = array
			builder.count = array.size
			builder.ensureCapacity(10)
		}
	}
	override fun newBuilder(): CharArray = CharArray(0)
	override fun writeContents(encoder: ValueEncoder, array: CharArray, size: Int) {
		repeat(size) { index ->
			encoder.encodeCharElement(descriptor, index, array[index])
		}
	}
}
