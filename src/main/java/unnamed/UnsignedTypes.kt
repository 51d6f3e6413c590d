/*
 * Collects the descriptors of the four unsigned types. isUnsignedType needs a descriptor to be
 * inline and also in that set.
 */
package unnamed

/**
 * List of all unsigned types.
 *
 * [kotlin.UInt], [kotlin.ULong], [kotlin.UByte], [kotlin.UShort]
 */
object UnsignedTypes {
    @JvmField
    val unsignedTypes: Set<TypeDescriptor> = setOf(
        UIntTypeSerializer.descriptor,
        ULongTypeSerializer.descriptor,
        UByteTypeSerializer.descriptor,
        UShortTypeSerializer.descriptor
    )

    @JvmStatic
    fun isUnsignedType(descriptor: TypeDescriptor): Boolean {
        return descriptor.isInline && descriptor in unsignedTypes
    }
}
