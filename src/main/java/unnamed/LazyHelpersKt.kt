/*
 * Serializer helpers: nullable wrapping for non-nullable serializers, and a reference to
 * PlainStringSerializer.
 */
package unnamed

import kotlinx.serialization.KSerializer

fun KSerializer<*>.ensureWrapped(): KSerializer<*> {
    return if (descriptor.isNullable) this else NullableWrapperSerializer(this)
}

fun String.Companion.loadStringSerializer() {
    PlainStringSerializer
}
