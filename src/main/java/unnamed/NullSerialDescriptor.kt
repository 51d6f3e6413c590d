/*
 * Descriptor whose only working members are equals and toString. equals treats every
 * NullSerialDescriptor as equal to any other, and toString delegates to SignatureUtils. Every
 * property, every element lookup and hashCode throw NullPointerException.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

internal class NullSerialDescriptor : SerialDescriptor {
    override val isNullable: Boolean
        get() = throw NullPointerException()

    override fun getElementIndex(name: String): Int {
        throw NullPointerException()
    }

    override val elementsCount: Int
        get() = throw NullPointerException()

    override fun getElementName(index: Int): String {
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Any two instances are equal because the class holds no state to compare.
        if (other !is NullSerialDescriptor) return false
        return true
    }

    override fun getElementAnnotations(index: Int): List<Annotation> {
        throw NullPointerException()
    }

    override fun getElementDescriptor(index: Int): SerialDescriptor {
        throw NullPointerException()
    }

    override val annotations: List<Annotation>
        get() = throw NullPointerException()

    override val kind: SerialKind
        get() = throw NullPointerException()

    override val serialName: String
        get() = throw NullPointerException()

    override fun hashCode(): Int {
        throw NullPointerException()
    }

    override fun isElementOptional(index: Int): Boolean {
        throw NullPointerException()
    }

    override val isInline: Boolean
        get() = throw NullPointerException()

    override fun toString(): String {
        // The string comes from SignatureUtils rather than from serialName, which would throw.
        return SignatureUtils.toSignatureString(this)
    }
}
