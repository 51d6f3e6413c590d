/*
 * Mutable map entry whose value lives in a private var; it equals any Map.Entry with an equal key
 * and value.
 */
package unnamed

private class SimpleEntry<Key, Value>(override val key: Key, v: Value) : MutableMap.MutableEntry<Key, Value> {

    private var currentValue: Value = v

    override val value: Value
        get() = currentValue

    override fun setValue(newValue: Value): Value {
        val oldValue = currentValue
        currentValue = newValue
        return oldValue
    }

    override fun toString(): String {
        return "$key=$value"
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Map.Entry<*, *> -> other.key == key && other.value == value
            else -> false
        }
    }

    /**
     * Key and value must both be non-null, since !! throws otherwise; for example, hashes 3 and 4
     * give 534.
     */
    override fun hashCode(): Int {
        return key!!.hashCode() + 527 + value!!.hashCode()
    }
}
