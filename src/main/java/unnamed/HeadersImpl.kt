/*
 * Headers implementation whose toString prints the word Headers followed by its entries.
 * Names are matched case-insensitively when ignoreCase is set; the instance is read-only.
 */
package unnamed

import java.util.TreeMap

/**
 * 默认的headers实现
 */
internal class HeadersImpl(
    private val ignoreCase: Boolean = true,
    map: Map<String, List<String>> = emptyMap(),
) : Headers {

    private val values: Map<String, List<String>> =
        if (ignoreCase) TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER).apply { putAll(map) }
        else LinkedHashMap(map)

    override fun isCaseInsensitive(): Boolean = ignoreCase

    override fun getAll(name: String): List<String> = values[name] ?: emptyList()

    override fun isReadOnly(): Boolean = true

    override fun entries(): Set<Map.Entry<String, List<String>>> = values.entries

    override fun get(name: String): String? = values[name]?.firstOrNull()

    override fun isEmpty(): Boolean = values.isEmpty()

    override fun names(): Set<String> = values.keys

    override fun toString(): String {
        return "Headers ${entries()}"
    }
}
