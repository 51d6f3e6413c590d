package unnamed

import androidx.collection.ArrayMap

/**
 * Collects component classes with the props each is created with, in the order they are added.
 */
class ComponentMapBuilder {
    val map = LinkedHashMap<Class<*>, ArrayMap<*, *>>()

    fun build(): Map<Class<*>, ArrayMap<*, *>> = map
}
