/*
 * One applied gesture effect: its id and name, the group type it was found in, the loaded config
 * file, the resource path, the click tip and the landscape resource path.
 */
package unnamed

data class GestureItem(
    val id: Int,
    val name: String?,
    val type: Int,
    val filePath: String?,
    val resourcePath: String?,
    val clickTip: String?,
    val landscapePath: String?,
) {
    val effectId: Int get() = id
    /** The gesture slot the effect is applied to: the group type it was found in. */
    val gestureId: Int get() = type
}

/** The gesture list view model builds the applied gesture under this name. */
typealias GestureState = GestureItem
