/*
 * Headers implementation whose toString prints the word Headers followed by its entries.
 */
package unnamed

/**
 * 默认的headers实现
 */
internal class HeadersImpl(
    ignoreCase: Boolean,
    map: Map<String, List<String>>
) : Headers(ignoreCase, map), HeaderValues {

    override fun toString(): String {
        return "Headers ${entries()}"
    }
}
