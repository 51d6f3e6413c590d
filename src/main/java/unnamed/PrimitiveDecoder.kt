package unnamed

/**
 * Reads the elements of a structured value, each addressed by its descriptor and index.
 */
public interface PrimitiveDecoder {

    /**
     * Registry of the serializers available to this decoder.
     */
    public val serializersModule: ServiceRegistry

    /**
     * Returns the index of the next element to read.
     */
    public fun decodeElementIndex(descriptor: zb4): Int

    /**
     * Decodes a [Boolean] value.
     */
    public fun decodeBooleanElement(descriptor: zb4, index: Int): Boolean

    /**
     * Decodes a [Byte] value.
     */
    public fun decodeByteElement(descriptor: ArraySerialDescriptor, index: Int): Byte

    /**
     * Decodes a [Short] value.
     */
    public fun decodeShortElement(descriptor: ArraySerialDescriptor, index: Int): Short

    /**
     * Decodes a [Char] value.
     */
    public fun decodeCharElement(descriptor: ArraySerialDescriptor, index: Int): Char

    /**
     * Decodes a [Int] value.
     *
     */
    public fun decodeIntElement(descriptor: zb4, index: Int): Int

    /**
     * Decodes an [Long] value.
     *
     */
    public fun decodeLongElement(descriptor: zb4, index: Int): Long

    /**
     * Decodes an [Float] value.
     *
     */
    public fun decodeFloatElement(descriptor: zb4, index: Int): Float

    /**
     * Decodes an [Double] value.
     *
     */
    public fun decodeDoubleElement(descriptor: zb4, index: Int): Double

    /**
     * Decodes a string value.
     *
     */
    public fun decodeStringElement(descriptor: zb4, index: Int): String

    /**
     * Decodes an inlined value.
     */
    public fun decodeInlineElement(descriptor: ArraySerialDescriptor, index: Int): ValueReader

    /**
     * Decodes a value with the given deserializer.
     */
    public fun decodeSerializableElement(
        descriptor: zb4,
        index: Int,
        deserializer: ResultProvider2,
        previousValue: Any?
    ): Any

    /**
     * Decodes a value that may be null with the given deserializer.
     */
    public fun decodeNullableSerializableElement(
        descriptor: zb4,
        index: Int,
        deserializer: ResultProvider2,
        previousValue: Any?
    ): Any?

    /**
     * Finishes decoding the current composite value.
     */
    public fun endStructure(descriptor: zb4)
}
