/*
 * Identifies a type by its KType when one is known and by its KClass otherwise, and equality and
 * hash follow the same rule.
 */
package unnamed

import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Denotes a type. Provides optional [KType] associated with the type.
 */
class TypeInfo(
    val kClass: KClass<*>,
    val kType: KType?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TypeInfo) return false

        // If only one side has a KType, the final comparison is null against non-null, so the two
        // differ.
        if (kType == null && other.kType == null) {
            return kClass == other.kClass
        }

        return kType == other.kType
    }

    override fun hashCode(): Int {
        return kType?.hashCode() ?: kClass.hashCode()
    }

    override fun toString(): String {
        return "TypeInfo(${kType ?: kClass})"
    }
}
