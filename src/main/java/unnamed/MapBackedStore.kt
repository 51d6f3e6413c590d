/*
 * Implements each DataStore operation by delegating to the map that subclasses return from
 * backingMap.
 */
package unnamed

import io.ktor.util.AttributeKey

abstract class MapBackedStore : DataStore {

    abstract fun backingMap(): MutableMap<AttributeKey<*>, Any>

    override fun get(z: AttributeKey<*>): Any? {
        return backingMap()[z]
    }

    override fun remove(z: AttributeKey<*>) {
        backingMap().remove(z)
    }

    override fun put(z: AttributeKey<*>, value: Any) {
        backingMap()[z] = value
    }

    override fun keys(): List<AttributeKey<*>> {
        // Returns a copied list, so later changes to the map do not alter it.
        return backingMap().keys.toList()
    }

    override fun contains(z: AttributeKey<*>): Boolean {
        return backingMap().containsKey(z)
    }

    override fun getRequired(z: AttributeKey<*>): Any {
        // Throws IllegalStateException when the key is missing.
        return get(z) ?: error("No instance for key $z")
    }
}
