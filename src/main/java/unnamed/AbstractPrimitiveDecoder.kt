/*
 * Base decoder for values with no structure. Every typed read throws unless a subclass overrides
 * it. Beginning a structure returns the same decoder and ending one does nothing, so nested reads
 * come from the same source. All per-element reads ignore the descriptor and index and forward to
 * the plain decode methods. A subclass therefore only overrides the primitive reads it can
 * actually serve.
 */
package unnamed

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor

@ExperimentalSerializationApi
internal abstract class AbstractPrimitiveDecoder : ValueReader, PrimitiveDecoder {

    /**
     * Returns Nothing, so it can stand in as the body of any typed read. The error message names
     * the concrete subclass.
     */
    fun unsupportedPrimitiveOperation(): Nothing {
        throw SerializationException("${this::class} can't retrieve untyped values")
    }

    /**
     * No new decoder is created for nested structures, so reading an element reads from this same
     * value.
     */
    override fun beginStructure(descriptor: SerialDescriptor): PrimitiveDecoder = this

    override fun endStructure(descriptor: SerialDescriptor) {}

    /**
     * Always true unless overridden, so null is never reported from this base.
     */
    override fun decodeNotNullMark(): Boolean = true

    override fun decodeByte(): Byte = unsupportedPrimitiveOperation()

    override fun decodeShort(): Short = unsupportedPrimitiveOperation()

    override fun decodeChar(): Char = unsupportedPrimitiveOperation()

    override fun decodeInt(): Int = unsupportedPrimitiveOperation()

    override fun decodeLong(): Long = unsupportedPrimitiveOperation()

    override fun decodeFloat(): Float = unsupportedPrimitiveOperation()

    override fun decodeDouble(): Double = unsupportedPrimitiveOperation()

    override fun decodeBoolean(): Boolean = unsupportedPrimitiveOperation()

    override fun decodeString(): String = unsupportedPrimitiveOperation()

    override fun decodeInline(descriptor: SerialDescriptor): ValueReader = this

    override fun decodeEnumElementIndex(descriptor: SerialDescriptor): Int = unsupportedPrimitiveOperation()

    /**
     * Final, so subclasses change element reads only by overriding the plain decode methods.
     */
    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean = decodeBoolean()

    final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte = decodeByte()

    final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short = decodeShort()

    final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char = decodeChar()

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int = decodeInt()

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long = decodeLong()

    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float = decodeFloat()

    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double = decodeDouble()

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String = decodeString()

    /**
     * Looks up the element's own descriptor at index and passes it to decodeInline, which returns
     * this decoder by default.
     */
    final override fun decodeInlineElement(descriptor: SerialDescriptor, index: Int): ValueReader =
        decodeInline(descriptor.getElementDescriptor(index))

    /**
     * With a nullable deserializer, or when decodeNotNullMark is true (the default), the value is
     * decoded. previousValue is never used.
     */
    final override fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T?): T? =
        if (deserializer.descriptor.isNullable || decodeNotNullMark()) decodeSerializableValue(deserializer) else null

    /**
     * Skips the not-null mark entirely and leaves null handling to the deserializer.
     */
    override fun <T : Any> decodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T?>, previousValue: T?): T? {
        return decodeSerializableValue(deserializer)
    }
}
