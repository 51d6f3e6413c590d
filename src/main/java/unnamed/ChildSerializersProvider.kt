/*
 * A serializer interface that exposes the serializers of its child elements, with an empty array
 * as the default.
 */
package unnamed

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer

@InternalSerializationApi
interface ChildSerializersProvider<T> : KSerializer<T> {
    fun childSerializers(): Array<KSerializer<*>>

    fun defaultChildSerializers(): Array<KSerializer<*>> = emptyArray()
}
