/*
 * Takes the first group with bid "stylefilter" from each emitted list. It checks the group's
 * red-point state, publishes its emoticons to sceneFlow and caches the group to file under the
 * "common_style_makeup_type" key.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog

/**
 * 风格妆容数据集合
 */
internal class StyleMakeupEffectCollector<T>(
    val config: BaizhanOvoConfigImpl,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collectStyleMakeupEffects(value as List<EffectGroup>?)
    }

    private suspend fun collectStyleMakeupEffects(groups: List<EffectGroup>?) {
        // Unlike the other collectors, null input or a missing stylefilter group returns silently
        // and emits nothing to sceneFlow.
        if (groups == null) {
            return
        }
        // 风格妆容默认取列表中 bid 为 stylefilter 的Group
        val value = groups.find { it.bid == "stylefilter" }
        if (value == null) {
            return
        }
        BeautyLog.logDebug("BaizhanOvoConfigImpl", "getStyleMakeupEffectList: value=${value.toSimpleString()}")
        val itemList = mutableListOf(value)
        // The red-point check, the emission and the file caching run in this order. The check and
        // the caching each get their own single-item list built from the same group.
        config.handleRedPoint("common_style_makeup_type", itemList, RedPoint.STYLE_MAKEUP_FILTER)
        config.sceneFlow.tryEmit(value.emoticonsList)
        config.cacheEffectListToFile("common_style_makeup_type", mutableListOf(value))
    }

}
