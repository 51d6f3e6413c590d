/*
 * List-like serial type for a Kotlin array descriptor, named kotlin.Array.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class KotlinArrayType(arraySerializer: SerialDescriptor) : ListLikeType(arraySerializer) {
    override fun getTypeName(): String = "kotlin.Array"
}
