/*
 * Descriptor that builds its target on first use of any member and then forwards every call to it.
 * It adds no behavior of its own.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

class LazyDescriptor(
    deferred: () -> SerialDescriptor
) : SerialDescriptor {
    /**
     * The default synchronized lazy runs deferred at most once on success; if it throws, the next
     * access runs it again.
     */
    val descriptor: SerialDescriptor by lazy(deferred)

    override val serialName: String
        get() = descriptor.serialName
    override val kind: SerialKind
        get() = descriptor.kind
    override val elementsCount: Int
        get() = descriptor.elementsCount

    override fun getElementIndex(name: String): Int = descriptor.getElementIndex(name)
    override fun getElementName(index: Int): String = descriptor.getElementName(index)
    override fun getElementAnnotations(index: Int): List<Annotation> =
        descriptor.getElementAnnotations(index)
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        descriptor.getElementDescriptor(index)
    override fun isElementOptional(index: Int): Boolean = descriptor.isElementOptional(index)
}
