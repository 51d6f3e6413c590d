/*
 * Declares a lookup from a Kotlin class to a nullable serializer.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

interface ComponentLocator<T> {

    fun findByClass(kClass: KClass<*>): KSerializer<*>?

}
