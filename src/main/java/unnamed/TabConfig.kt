/*
 * An immutable pair of a tab id and its display name.
 */
package unnamed

internal data class TabConfig(
    val id: Int,
    val name: String
)
