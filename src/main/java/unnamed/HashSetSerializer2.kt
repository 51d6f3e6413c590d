/*
 * kotlinx.serialization serializer for HashSet whose descriptor wraps the element descriptor.
 * Decoding adds each element to a fresh HashSet, and unwrap returns the set unchanged for
 * encoding.
 */
package unnamed

import kotlinx.serialization.KSerializer

@PublishedApi
internal class HashSetSerializer2<E>(eSerializer: KSerializer<E>) :
    AbstractCollectionSerializer<E, Set<E>, HashSet<E>>(eSerializer) {
    override val descriptor = HashSetSerializer(eSerializer.descriptor)

    override fun createEmpty(): HashSet<E> {
        return HashSet<E>()
    }

    override fun sizeOf(collection: HashSet<E>): Int {
        return collection.size
    }

    override fun wrap(collection: Set<E>): HashSet<E> {
        throw NullPointerException()
    }

    override fun unwrap(collection: HashSet<E>): Set<E> {
        return collection
    }

    override fun addElement(index: Int, builder: HashSet<E>, element: E) {
        // index is ignored, and a duplicate element is stored once.
        builder.add(element)
    }
}
