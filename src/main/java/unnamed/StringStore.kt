/*
 * Defines a key-value store of strings in which a stored value may be null.
 */
package unnamed

interface StringStore {
    fun putString(key: String, value: String?)
    fun getString(key: String): String?
}
