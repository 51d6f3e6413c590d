/*
 * Deserializes lists by filling an ArrayList element by element. The builder itself is returned as
 * the result, without copying.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@InternalSerializationApi
@PublishedApi
internal class ArrayListSerializer<E>(element: KSerializer<E>) :
    AbstractCollectionSerializer<E, List<E>, ArrayList<E>>(element) {

    override fun emptyBuilder(): ArrayList<E> = ArrayList<E>()
    override fun ArrayList<E>.builderSize() = size
    override fun List<E>.toBuilder(): ArrayList<E> = throw NullPointerException()
    override fun ArrayList<E>.toResult(): List<E> = this
    /**
     * Elements go in with add(index, element), so each index must be at most the current size,
     * otherwise IndexOutOfBoundsException is thrown.
     */
    override fun ArrayList<E>.insertElement(index: Int, element: E) { add(index, element) }

    override val descriptor: SerialDescriptor = ListDescriptor(element.descriptor)
}
