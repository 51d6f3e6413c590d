/*
 * Serializer for Kotlin object arrays. Decoding collects elements into an ArrayList builder, and
 * buildResult turns that list into an array of the element class. Encoding reads size and elements
 * straight from the array. elementClass is kept so the result array gets the correct runtime
 * component type.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

@PublishedApi
internal class ObjectArraySerializer<ElementKlass : Any, T : ElementKlass>(
    private val elementClass: KClass<ElementKlass>,
    elementSerializer: KSerializer<T>
) : PrimitiveArraySerializer<T, Array<out T>, ArrayList<T>>(elementSerializer) {

    private val arrayDescriptor = KotlinArrayType(elementSerializer.descriptor)

    override val descriptor: SerialDescriptor
        get() = arrayDescriptor

    override fun createBuilder(): ArrayList<T> = ArrayList<T>()
    override fun ArrayList<T>.builderSize(): Int = size
    /**
     * Copies into a new list, so insertions made while decoding never touch the source array.
     */
    override fun Array<out T>.toBuilder(): ArrayList<T> = ArrayList<T>(this.asList())
    override fun Array<out T>.valuesSize(): Int = size
    override fun Array<out T>.valuesIterator(): Iterator<T> = iterator()
    override fun ArrayList<T>.insert(index: Int, element: T) { add(index, element) }

    @Suppress("UNCHECKED_CAST")
    override fun ArrayList<T>.buildResult(): Array<out T> {
        // Reflection is needed because a generic T cannot create an array. With elementClass
        // String and three elements, this makes a String[3] that toArray fills in place.
        val result = java.lang.reflect.Array.newInstance(elementClass.java, size) as Array<T>
        return (this as java.util.ArrayList<T>).toArray(result)
    }
}
