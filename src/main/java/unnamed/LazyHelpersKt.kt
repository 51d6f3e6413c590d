/*
 * Serializer helpers: nullable wrapping for non-nullable serializers.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable

/** Returns this serializer if it already accepts null, otherwise its nullable wrapper. */
@Suppress("UNCHECKED_CAST")
fun KSerializer<*>.ensureWrapped(): KSerializer<*> {
    return if (descriptor.isNullable) this else (this as KSerializer<Any>).nullable
}
