/*
 * Describes the nullable form of a wrapped SerialDescriptor. It reports isNullable as true and
 * appends "?" to the serial name. Element lookups, kind, annotations and the inline flag are
 * forwarded unchanged to the delegate.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

internal class NullableSerialDescriptor(private val delegate: SerialDescriptor) : SerialDescriptor,
    KeySource {

    override val serialName: String = delegate.serialName + "?"

    /**
     * Element names are read from the delegate once, at construction, and keys() then returns that
     * same set.
     */
    private val elementNames: Set<String> = delegate.namesOf()

    override fun keys(): Set<String> = elementNames

    override val isNullable: Boolean
        get() = true

    override fun getElementIndex(name: String) = delegate.getElementIndex(name)

    override fun getElementName(index: Int): String = delegate.getElementName(index)

    override val elementsCount: Int get() = delegate.elementsCount

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two wrappers are equal exactly when their delegates are equal, which keeps equals
        // consistent with hashCode below.
        if (other !is NullableSerialDescriptor) return false
        return delegate == other.delegate
    }

    /**
     * Multiplying by 31 makes the wrapper's hash differ from the delegate's own hash. This equals
     * never matches the bare delegate, so the two rarely collide.
     */
    override fun hashCode(): Int = delegate.hashCode() * 31

    override fun getElementAnnotations(index: Int): List<Annotation> =
        delegate.getElementAnnotations(index)

    override fun getElementDescriptor(index: Int): SerialDescriptor =
        delegate.getElementDescriptor(index)

    override val annotations: List<Annotation> get() = delegate.annotations
    override val kind: SerialKind get() = delegate.kind
    override fun isElementOptional(index: Int): Boolean = delegate.isElementOptional(index)

    override val isInline: Boolean get() = delegate.isInline

    override fun toString(): String = "$delegate?"
}
