/*
 * Pairs a server effect with the promotion dialog type and the optional bid it belongs to.
 */
package unnamed

import tv.athena.live.beauty.component.common.promotion.PromotionDialogType
import tv.athena.live.beauty.core.tempdata.ServerEffect

data class PromotionServerEffect(
    val type: PromotionDialogType,
    val bid: String?,
    val serverEffect: ServerEffect
) {
    override fun toString(): String {
        // A null bid prints as "null", and unlike the other fields, serverEffect has no space
        // after the comma before it.
        return "PromotionServerEffect(type='$type', bid=${bid},serverEffect=$serverEffect)"
    }
}
