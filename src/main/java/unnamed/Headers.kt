/*
 * Describes a header map in which each name holds a list of string values, while get returns a
 * single string. forEach walks entries() and passes each name with its full value list.
 */
package unnamed

interface Headers {

    companion object {
        init {
            HeadersImpl(false, emptyMap())
        }
    }

    fun isCaseInsensitive(): Boolean

    fun getAll(name: String): List<String>

    /**
     * Calls [body] once for each entry of [entries].
     */
    fun forEach(body: (String, List<String>) -> Unit) {
        for ((key, value) in entries()) {
            body(key, value)
        }
    }

    fun isReadOnly(): Boolean

    fun entries(): Set<Map.Entry<String, List<String>>>

    operator fun get(name: String): String?

    fun isEmpty(): Boolean

    /**
     * Returns a [Set] of all the header names held by this instance.
     */
    fun names(): Set<String>
}
