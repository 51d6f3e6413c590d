/*
 * Resolves element names and indexes of a serial descriptor for a JsonFormat. When alternative
 * names are enabled, a lookup by the plain name that gives -3 is retried against a per-descriptor
 * map of @JsonNames aliases. That map is built once and then cached in the format's shared pool,
 * under ANNOTATION_KEY. getElementIndexOrThrow turns the unknown result into a
 * SerializationException. Unknown keys are ignored when either the format settings or an
 * annotation on the descriptor says so.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonIgnoreUnknownKeys
import kotlinx.serialization.json.JsonNames
import kotlinx.serialization.descriptors.SerialDescriptor

object SerializerCache {

    @JvmStatic
    fun JsonFormat.validateKind(descriptor: SerialDescriptor): ElementNameMapper? {
        // The kind comparison does not affect the result.
        descriptor.kind == ElementKind.ClassKind
        // Always returns null, whatever the kind.
        return null
    }

    @JvmStatic
    fun SerialDescriptor.getElementName(configuration: JsonFormat, i: Int): String {
        configuration.validateKind(this)
        return getElementName(i)
    }

    @JvmStatic
    fun SerialDescriptor.getElementIndex(configuration: JsonFormat, name: String): Int {
        configuration.validateKind(this)
        val i = getElementIndex(name)

        // -3 marks an unknown element name
        return if (i == -3 && configuration.settings.useAlternativeNames) {
            // An alias not in the map still yields -3.
            configuration.getCachedMap(this)[name] ?: -3
        } else {
            i
        }
    }

    @JvmStatic
    fun SerialDescriptor.getElementIndexOrThrow(
        configuration: JsonFormat,
        name: String,
        suffix: String?
    ): Int {
        val index = getElementIndex(configuration, name)

        if (index == -3) {
            // The suffix is appended right after the quoted name, so callers include their own
            // separator.
            throw SerializationException("$serialName does not contain element with name '$name'$suffix")
        }
        return index
    }

    private fun SerialDescriptor.nameToIndexMap(configuration: JsonFormat): Map<String, Int> {
        configuration.validateKind(this)

        val elementsCount = this.elementsCount

        // Only the alternative names go here: the plain names were already tried by getElementIndex.
        return (0 until elementsCount).flatMap { i ->
            getElementAnnotations(i).filterIsInstance<JsonNames>().singleOrNull()?.names.orEmpty().map { it to i }
        }.toMap()
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun JsonFormat.getCachedMap(descriptor: SerialDescriptor): Map<String, Int> {
        val factory = { descriptor.nameToIndexMap(this) }
        val map = pool.map
        var value = map[descriptor]?.get(ANNOTATION_KEY)
        if (value == null) {
            // The map is built before it is stored, so two threads that miss at the same time may
            // each build one; both are built from the same descriptor.
            value = factory()
            // The inner map is created on first use for each descriptor, with room for the two
            // slots.
            map.getOrPut(descriptor) { ConcurrentHashMap(2) }[ANNOTATION_KEY] = value
        }
        return value as Map<String, Int>
    }

    @JvmStatic
    fun JsonFormat.isIgnoreUnknownKeys(descriptor: SerialDescriptor): Boolean {
        // The annotation check lets a single class ignore unknown keys even when the format as a
        // whole is strict.
        return settings.ignoreUnknownKeys || descriptor.annotations.any { it is JsonIgnoreUnknownKeys }
    }

    @JvmField
    val ANNOTATION_KEY = DescriptorCache.Key<Any?>()
}
