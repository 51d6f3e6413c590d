/*
 * Holds a default flag and an optional image URL, both printed by toString.
 */
package unnamed

class EntryInfo(
    val isDefault: Boolean,
    val imageUrl: String?,
) {
    override fun toString(): String = "EntryInfo(isDefault=$isDefault, imageUrl=$imageUrl)"
}
