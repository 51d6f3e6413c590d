/*
 * Encodes a structure element by element: each field is written with the method for its type, by
 * descriptor and element index, and endStructure closes the structure after the last element.
 */
package unnamed

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface ValueEncoder {
    /**
     * Defaults to true, so elements equal to their default values are still written unless an
     * implementation overrides this.
     */
    fun shouldEncodeDefaults(descriptor: SerialDescriptor): Boolean = true

    /**
     * Parameter order differs: this method takes the index first, while the others take the
     * descriptor first.
     */
    fun encodeIntElement(index: Int, value: Int, descriptor: SerialDescriptor)

    /**
     * The Char, Byte, Short and inline methods take an ArrayDescriptor rather than a general
     * SerialDescriptor.
     */
    fun encodeCharElement(descriptor: ArrayDescriptor, index: Int, value: Char)

    fun encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?)

    fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)

    fun endStructure(descriptor: SerialDescriptor)

    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)

    fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)

    fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)

    fun encodeByteElement(descriptor: ArrayDescriptor, index: Int, value: Byte)

    fun encodeShortElement(descriptor: ArrayDescriptor, index: Int, value: Short)

    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)

    fun encodeNullableSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy, value: Any?)

    /**
     * Returns an Encoder that the caller then uses to write the inline element's value.
     */
    fun encodeInlineElement(descriptor: ArrayDescriptor, index: Int): Encoder
}
