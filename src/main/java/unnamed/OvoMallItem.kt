/*
 * Immutable mall list entry. withSelected returns a copy that differs only in its selection flag
 * and leaves the original unchanged.
 */
package unnamed

import com.yy.yycampro.home.main.beauty.ovomall.MallTabType

data class OvoMallItem(
    val id: Int,
    val name: String,
    val avatarUrl: String,
    val followers: String?,
    val isSelected: Boolean,
    val beautyData: String?,
    val tabType: MallTabType,
) {
    fun withSelected(isSelected: Boolean): OvoMallItem {
        return copy(isSelected = isSelected)
    }
}
