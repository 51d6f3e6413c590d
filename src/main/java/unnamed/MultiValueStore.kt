/*
 * Describes a store in which each name maps to a list of string values, with lookup, replace,
 * append, clear and sealed-state queries.
 */
package unnamed

interface MultiValueStore {
    fun isEmpty(): Boolean
    fun contains(name: String): Boolean
    fun getValues(name: String): List<String>
    fun names(): Set<String>
    fun entries(): Set<Map.Entry<String, List<String>>>
    fun isSealed(): Boolean
    fun setValues(name: String, values: Iterable<String>)
    fun clear()
    fun addValue(name: String, value: String)
}
