/*
 * List-like serial type for a Kotlin array descriptor, named kotlin.Array.
 */
package unnamed

internal class KotlinArrayType(arraySerializer: SerialDescriptor) : ListLikeType(arraySerializer) {
    override fun getTypeName(): String = "kotlin.Array"
}
