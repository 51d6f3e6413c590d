/*
 * Describes a leaf serial value by a name and a PrimitiveKind with no child elements.
 * elementsCount is 0, and every per-element lookup throws IllegalStateException through
 * noElementsError. Two instances are equal when both name and kind match, and hashCode combines
 * those same two fields.
 */
package unnamed

import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor

class PrimitiveDescriptor(private val descriptorName: String, override val kind: PrimitiveKind) :
    SerialDescriptor {

    override val serialName: String
        get() = descriptorName

    override val elementsCount: Int = 0

    /**
     * Returns Nothing, so each lookup override can use it as an expression body whatever its
     * return type.
     */
    fun noElementsError(): Nothing =
        throw IllegalStateException("Primitive descriptor $descriptorName does not have elements")

    override fun getElementName(index: Int): String = noElementsError()

    override fun getElementIndex(name: String): Int = noElementsError()

    override fun getElementAnnotations(index: Int): List<Annotation> =
        noElementsError()

    override fun getElementDescriptor(index: Int): SerialDescriptor =
        noElementsError()

    override fun isElementOptional(index: Int): Boolean = noElementsError()

    override fun toString(): String {
        return "PrimitiveDescriptor($descriptorName)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PrimitiveDescriptor) return false

        if (descriptorName != other.descriptorName) return false
        if (kind != other.kind) return false

        return true
    }

    override fun hashCode(): Int {
        var result = descriptorName.hashCode()
        // The hash is the name's hash plus 31 times the kind's hash, matching the two fields
        // compared in equals.
        result += 31 * kind.hashCode()
        return result
    }
}
