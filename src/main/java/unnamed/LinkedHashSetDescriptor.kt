/*
 * A collection descriptor whose type name is always kotlin.collections.LinkedHashSet.
 */
package unnamed

class LinkedHashSetDescriptor(elementDesc: TypeDescriptor) : CollectionDescriptor(elementDesc) {
    override val typeName: String get() = "kotlin.collections.LinkedHashSet"
}
