/*
 * Bottom effect entry; isSelected lies outside the constructor, so equals ignores it.
 */
package unnamed

data class EffectBottomItem(
    val name: String,
    val icon: Int,
    var isEnable: Boolean,
    val sbField: String?, // TODO: 明确类型
    val onItemClick: (EffectBottomItem) -> Unit,
) {
    var isSelected: Boolean = false
}
