/*
 * Finds the Kotlin class bound to a descriptor, unwrapping nullable wrappers recursively. Any
 * other descriptor yields null.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.descriptors.SerialDescriptor

object SerialKindUtils {
    @JvmStatic
    fun toKClass(serialDescriptor: SerialDescriptor): KClass<*>? {
        return when {
            serialDescriptor is ClassBoundDescriptor -> serialDescriptor.kClass
            serialDescriptor is NullableSerialDescriptor -> toKClass(serialDescriptor.delegate)
            else -> null
        }
    }
}
