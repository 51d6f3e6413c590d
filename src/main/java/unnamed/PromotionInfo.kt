/*
 * Plain holder for a promotion entry's group bid, effect id, entry type and server effect;
 * toString prints all four, with the type in quotes.
 */
package unnamed

import tv.athena.live.beauty.component.common.promotion.PromotionEntryType
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * @param groupBid 分组bid
 * @param effectId 特效id
 * @param type 推广入口类型
 */
class PromotionInfo(
    val groupBid: String?,
    val effectId: Int?,
    val type: PromotionEntryType,
    val serverEffect: ServerEffect?,
) {
    override fun toString(): String {
        return "PromotionInfo(groupBid=$groupBid, effectId=$effectId, type='$type', serverEffect=$serverEffect)"
    }
}
