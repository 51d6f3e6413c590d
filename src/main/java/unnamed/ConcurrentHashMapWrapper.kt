/*
 * Implements MutableMap by forwarding every call to a ConcurrentHashMap with initial capacity 32,
 * so that map's rules apply: no null keys or values, and key, value and entry views track live
 * changes. Equality and hash also come from the inner map.
 */
package unnamed

import io.ktor.http.Url
import java.util.concurrent.ConcurrentHashMap

class ng0<Key, Value> : MutableMap<Key, Value> {
    private val a = ConcurrentHashMap<Key, Value>(32)

    @Suppress("UNCHECKED_CAST")
    fun a(url: Url, function: () -> Value): Value {
        return a.computeIfAbsent(url as Key) { function() }
    }

    override val size: Int
        get() = a.size

    override fun isEmpty(): Boolean = a.isEmpty()

    override fun remove(key: Key, value: Value): Boolean = a.remove(key, value)

    override fun containsKey(key: Key): Boolean = a.containsKey(key)

    override fun containsValue(value: Value): Boolean = a.containsValue(value)

    override fun clear() = a.clear()

    override fun put(key: Key, value: Value): Value? = a.put(key, value)

    override fun remove(key: Key): Value? = a.remove(key)

    override fun putAll(from: Map<out Key, Value>) {
        a.putAll(from)
    }

    override val entries: MutableSet<MutableMap.MutableEntry<Key, Value>>
        get() = a.entries

    override val keys: MutableSet<Key>
        get() = a.keys

    override val values: MutableCollection<Value>
        get() = a.values

    override fun get(key: Key): Value? = a.get(key)

    /**
     * Any Map with the same entries is equal, including another instance of this class.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Map<*, *> -> other == a
            else -> false
        }
    }

    override fun hashCode(): Int = a.hashCode()

    override fun toString(): String = "ConcurrentMapJvm by $a"
}
