/*
 * Decodes values by keeping a stack of tags, one per value in progress, and sending every
 * primitive read to an overridable decodeTagged* hook along with the tag that addresses it.
 * Element reads compute their tag from the descriptor and index through getTagAt, while top-level
 * reads pop the current tag instead. The serializable-element methods push the element tag and let
 * the nested deserializer consume it through a top-level read. Afterwards they pop it only if that
 * read did not, which they learn from lastTagRemoved. Subclasses supply getTagAt and override the
 * hooks for the types they support, and every other hook throws SerializationException.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor

/**
 * [ValueReader] implementation that uses [ArrayList] as a stack of element tags and
 * implements [ValueReader] hierarchy in a type-agnostic way.
 * Derived implementations should provide a way to get an encoding type-tag by its position in an
 * encoded structure and override the `decodeTagged*` methods they support.
 */
@InternalSerializationApi
internal abstract class TaggedDecoder<Tag : Any> : ValueReader, PrimitiveDecoder {
    /**
     * Tags of the values being decoded; the last one belongs to the current value.
     */
    private val tagStack = ArrayList<Any>()

    /**
     * Set by every popTag and cleared after each serializable element. It tells the element
     * methods whether the nested decode already consumed the tag they pushed.
     */
    private var lastTagRemoved = false

    /**
     * Must return the tag for element index of descriptor. It is called before every element read,
     * including serializable and inline elements.
     */
    protected abstract fun getTagAt(descriptor: SerialDescriptor, index: Int): String

    /**
     * Retrieves the current tag, removing it from the structure
     */
    private fun popTag(): Any {
        // On an empty stack removeAt(-1) throws IndexOutOfBoundsException, so a top-level read
        // with no pushed tag fails instead of returning a default.
        val removed = tagStack.removeAt(tagStack.lastIndex)
        lastTagRemoved = true
        return removed
    }

    /**
     * Open so subclasses can react to the descriptor. It returns this, so the same decoder reads
     * the pushed value.
     */
    protected open fun pushTag(tag: Any, descriptor: SerialDescriptor): ValueReader {
        tagStack.add(tag)
        return this
    }

    /**
     * Always EmptySerializersModule, whatever the subclass.
     */
    override val serializersModule: SerializersModuleHolder
        get() = EmptySerializersModule

    override fun endStructure(descriptor: SerialDescriptor) {
    }

    /**
     * Opens no new decoder or tag scope for a nested structure. Element tags come from getTagAt on
     * this same instance.
     */
    override fun beginStructure(descriptor: SerialDescriptor): PrimitiveDecoder {
        return this
    }

    /**
     * By default every tagged value counts as present; subclasses override this to report absent
     * or null entries.
     */
    open fun isTaggedValueNonNull(tag: Any): Boolean = true

    override fun decodeNotNullMark(): Boolean {
        // With no tag on the stack the value is reported as null rather than failing.
        val tag = tagStack.lastOrNull() ?: return false
        return isTaggedValueNonNull(tag)
    }

    open fun decodeTaggedBoolean(tag: Any): Boolean = throwUntypedError()
    open fun decodeTaggedByte(tag: Any): Byte = throwUntypedError()
    open fun decodeTaggedShort(tag: Any): Short = throwUntypedError()
    open fun decodeTaggedInt(tag: Any): Int = throwUntypedError()
    open fun decodeTaggedLong(tag: Any): Long = throwUntypedError()
    open fun decodeTaggedFloat(tag: Any): Float = throwUntypedError()
    open fun decodeTaggedDouble(tag: Any): Double = throwUntypedError()
    open fun decodeTaggedChar(tag: Any): Char = throwUntypedError()
    open fun decodeTaggedString(tag: Any): String = throwUntypedError()
    open fun decodeTaggedEnum(tag: Any, enumDescriptor: SerialDescriptor): Int = throwUntypedError()

    /**
     * For [decodes][decodeInline] of inline class
     */

    override fun decodeInline(descriptor: SerialDescriptor): ValueReader {
        // Pops and immediately re-pushes the current tag, so the inline value's own primitive read
        // pops that same tag and the stack depth is unchanged.
        return pushTag(popTag(), descriptor)
    }

    // PrimitiveDecoder implementation
    final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
        decodeTaggedBoolean(getTagAt(descriptor, index))

    final override fun decodeByteElement(descriptor: StructureDescriptor, index: Int): Byte =
        decodeTaggedByte(getTagAt(descriptor, index))

    final override fun decodeShortElement(descriptor: StructureDescriptor, index: Int): Short =
        decodeTaggedShort(getTagAt(descriptor, index))

    final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
        decodeTaggedInt(getTagAt(descriptor, index))

    final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
        decodeTaggedLong(getTagAt(descriptor, index))

    final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
        decodeTaggedFloat(getTagAt(descriptor, index))

    final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
        decodeTaggedDouble(getTagAt(descriptor, index))

    final override fun decodeCharElement(descriptor: StructureDescriptor, index: Int): Char =
        decodeTaggedChar(getTagAt(descriptor, index))

    final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
        decodeTaggedString(getTagAt(descriptor, index))

    /**
     * Pushes the element tag with the element's own descriptor instead of reading a value, so the
     * next primitive read on the returned reader pops this tag.
     */
    final override fun decodeInlineElement(descriptor: StructureDescriptor, index: Int): ValueReader {
        val tag = getTagAt(descriptor, index)
        return pushTag(tag, descriptor.getElementDescriptor(index))
    }

    final override fun <T : Any> decodeSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: ResultProvider2,
        previousValue: T?,
    ): T {
        val tag = getTagAt(descriptor, index)
        // Pushed so the deserializer's top-level read can pop it. For example, an Int element
        // calls decodeInt, which pops this tag and sets lastTagRemoved.
        tagStack.add(tag)
        @Suppress("UNCHECKED_CAST")
        val value = decodeSerializableValue(deserializer) as T
        // A structured value never pops the element tag itself, so it is removed here. Without
        // this the stack would grow by one entry per nested object.
        if (!lastTagRemoved) popTag()
        // Reset so the next element starts with a cleared flag.
        lastTagRemoved = false
        return value
    }

    final override fun <T : Any> decodeNullableSerializableElement(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: ResultProvider2,
        previousValue: T?,
    ): T? {
        val tag = getTagAt(descriptor, index)
        tagStack.add(tag)
        // A nullable deserializer always runs. Otherwise the pushed tag is checked with
        // isTaggedValueNonNull, and null is returned without decoding.
        @Suppress("UNCHECKED_CAST")
        val value = if (deserializer.obtainSource().isNullable() || decodeNotNullMark()) {
            decodeSerializableValue(deserializer) as T?
        } else {
            null
        }
        // Also removes the tag when null was returned without a read, since nothing popped it
        // then.
        if (!lastTagRemoved) popTag()
        lastTagRemoved = false
        return value
    }

    /**
     * Top-level reads consume the current tag, which an element method or decodeInline must have
     * pushed beforehand.
     */
    final override fun decodeBoolean(): Boolean = decodeTaggedBoolean(popTag())

    final override fun decodeByte(): Byte = decodeTaggedByte(popTag())

    final override fun decodeShort(): Short = decodeTaggedShort(popTag())

    final override fun decodeChar(): Char = decodeTaggedChar(popTag())

    final override fun decodeInt(): Int = decodeTaggedInt(popTag())

    final override fun decodeLong(): Long = decodeTaggedLong(popTag())

    final override fun decodeFloat(): Float = decodeTaggedFloat(popTag())

    final override fun decodeDouble(): Double = decodeTaggedDouble(popTag())

    final override fun decodeString(): String = decodeTaggedString(popTag())

    /**
     * The enum hook receives the enum's descriptor together with the popped tag.
     */
    final override fun decodeEnumElementIndex(descriptor: SerialDescriptor): Int =
        decodeTaggedEnum(popTag(), descriptor)

    /**
     * Shared default for every hook a subclass leaves unimplemented. The message names the
     * concrete class.
     */
    protected fun throwUntypedError(): Nothing {
        throw SerializationException("${this::class} can't retrieve untyped values")
    }

}
