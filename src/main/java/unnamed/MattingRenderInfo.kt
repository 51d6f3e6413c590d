/*
 * toShortString logs only how many effectInfo entries there are, for compact logs, while toString
 * prints the whole list.
 */
package unnamed

import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.videoeffect.api.EffectInfo

/**
 * 用于渲染的特效数据信息,包含一次渲染所需数据
 */
data class MattingRenderInfo(
    val effectId: Int,
    val renderIndex: Int,
    val effectInfo: List<EffectInfo>,
    val resType: MattingResType,
) {
    fun toShortString(): String {
        return "MattingRenderInfo(effectId=$effectId, resType=$resType renderIndex=$renderIndex, effectInfo=${effectInfo.size})"
    }

    override fun toString(): String {
        return "MattingRenderInfo(effectId=$effectId, resType=$resType renderIndex=$renderIndex, effectInfo=$effectInfo)"
    }
}
