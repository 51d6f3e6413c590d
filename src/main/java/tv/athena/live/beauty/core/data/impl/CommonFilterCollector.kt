/*
 * Receives effect-group lists from a flow, picks the group whose bid is "beautyfilter", and hands
 * it to the owning repository. It runs the red-point check, emits the group's emoticons and caches
 * the group to file, in that order, all under the key "common_filter_type".
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.tempdata.EffectGroup

import unnamed.BeautyLog

/**
 * func: 美颜预设列表
 * desc: 筛选出预设类的滤镜
 */
internal class CommonFilterCollector(
    private val owner: BaizhanOvoConfigImpl
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A non-null value that is not a List throws ClassCastException here.
        collectCommonFilter(value as List<EffectGroup>?)
    }

    suspend fun collectCommonFilter(value: List<EffectGroup>?) {
        if (value == null) return
        // 根据需求筛选出预设的美颜
        val beautyFilterBid = "beautyfilter"
        // When no group matches, the method returns without touching the owner.
        val preset = value.find { it.bid == beautyFilterBid }?: return
        BeautyLog.logInfo("BaizhanOvoConfigImpl", "getCommonFilterEffectList: filter->[bid == '$beautyFilterBid'], value=${preset.toSimpleString()}")

        owner.handleRedPoint(
            "common_filter_type",
            mutableListOf(preset),
            RedPoint.STYLE_COMMON_FILTER
        )

        // tryEmit does not suspend, and its result is ignored.
        owner.emoticonsFlow.tryEmit(preset.emoticonsList)

        owner.cacheEffectListToFile("common_filter_type", mutableListOf(preset))
    }
}
