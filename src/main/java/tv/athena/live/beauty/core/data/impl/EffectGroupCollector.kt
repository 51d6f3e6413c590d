/*
 * Collects effect-group lists from a flow and acts only on the group with bid "filter811": it
 * updates that group's red-point status, emits its emoticons on the owner's emoticonFlow, then
 * caches it under "common_filter_type".
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyLog

internal class EffectGroupCollector<T>(val owner: YyOvoConfigImpl) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // The value is cast without a check, so T must be a list of EffectGroup or null.
        emitFilterGroups(value as List<EffectGroup>?)
    }

    private suspend fun emitFilterGroups(value: List<EffectGroup>?) {
        // A null list, or a list without that group, emits and caches nothing.
        if (value == null) return
        val filterGroups = value.find { it.bid == "filter811" } ?: return
        BeautyLog.logInfo("YyOvoConfigImpl", "getCommonFilterEffectList: filter->[bid == 'filter811'], value=${filterGroups.toSimpleString()}")
        owner.handleRedPoint("common_filter_type", mutableListOf(filterGroups), RedPoint.STYLE_COMMON_FILTER)

        owner.emoticonsFlow.tryEmit(filterGroups.emoticonsList)
        owner.cacheEffectListToFile("common_filter_type", mutableListOf(filterGroups))
    }

}
