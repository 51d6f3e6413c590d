/*
 * Declares a lookup from a Kotlin class to a nullable zi2 result.
 */
package unnamed

import kotlin.reflect.KClass

interface ComponentLocator<T> {

    fun findByClass(kClass: KClass<*>): zi2<*>?

}
