/*
 * Holds a title display mode, defaulting to 0, and an optional extension string.
 */
package unnamed

class BeautyItemTitleShowMode @JvmOverloads constructor(
    val mode: Int = 0,
    val extension: String? = null
) {
    override fun toString(): String {
        return "BeautyItemTitleShowMode(mode:$mode, extension:${extension})"
    }
}
