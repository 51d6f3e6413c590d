/*
 * Receives effect group lists from a flow and publishes a detail-face subset to the repository's
 * detailFaceFlow. It drops groups whose bid is "shape" or "intellect_flat", assigns bids to the
 * rest and emits them. A null list clears the flow only for server-sourced expression data.
 */
package tv.athena.live.beauty.core.data.impl

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import unnamed.BeautyListFormatter
import unnamed.BeautyLog
import unnamed.EffectSource

/**
 * 表情数据集合
 */
internal class FilteredEffectListCollector<T>(
    val filterDescription: Ref.ObjectRef<String>,
    val config: BaizhanOvoConfigImpl,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        (value as List<EffectGroup>?).let {
            if (it != null) {
                // Example: bids [shape, eye, intellect_flat] leave [eye]. The result is a mutable
                // copy in the original order, so assignGroupBids and the emission both work on
                // this filtered list.
                val detailFaceData = it.filter {
                    it.bid != "shape" && it.bid != "intellect_flat"
                }.toMutableList()
                filterDescription.element = "filter->[bid == 'shape' && bid != 'intellect_flat' && in flat]"
                BeautyLog.logDebug("BaizhanOvoConfigImpl", "getDetailFaceEffectList: ${filterDescription.element}, value=${BeautyListFormatter.format(detailFaceData)}")
                EffectConfigRepository.assignGroupBids(detailFaceData)
                config.makeupFlow.tryEmit(detailFaceData)
            } else {
                // A null list is forwarded as null only when the expression type's status equals
                // the server source code. Otherwise nothing is emitted.
                val isSourceServer = config.typeStatus["expression"] == EffectSource.Server
                BeautyLog.logWarn("BaizhanOvoConfigImpl", "getDetailFaceEffectList: ${filterDescription.element}, data empty, isSourceServer=$isSourceServer")
                if (isSourceServer) {
                    config.makeupFlow.tryEmit(null)
                }
            }
        }
    }
}
