/*
 * Bundles one item's label, icon resource, position, optional red point and ItemFilter handler.
 */
package unnamed

import tv.athena.live.beauty.core.api.bean.RedPoint

data class ItemWrapper(
    val name: String,
    val iconResId: Int,
    val index: Int,
    val redPoint: RedPoint?,

    val sbField: String?,
    val handler: ItemFilter
) {

}
