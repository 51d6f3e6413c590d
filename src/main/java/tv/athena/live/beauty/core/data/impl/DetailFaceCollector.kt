/*
 * Receives effect-group lists from a flow and keeps the groups with categoryGroupId "2", excluding
 * bid "simpleshape". It records the filter description in the shared filterDesc reference, assigns
 * group bids through the owner, and emits the list to specialEffectListFlow. A null list emits
 * null only when the "expression" type's source is Server.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref

import tv.athena.live.beauty.core.tempdata.EffectGroup

import unnamed.BeautyListFormatter
import unnamed.BeautyLog
import unnamed.EffectSource

internal class DetailFaceCollector(
    private val filterDesc: Ref.ObjectRef<String>,
    private val owner: BaizhanOvoConfigImpl
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // A non-null value that is not a List throws ClassCastException.
        val ret = value as List<EffectGroup>?
        when {
            ret != null -> {

                val detailList = ArrayList<EffectGroup>()
                // 再次过滤，排除simpleshape
                ret.forEach {
                    // Example: groups {2,"simpleshape"}, {2,"nose"} and {1,"eye"} yield only the
                    // "nose" group.
                    if (it.categoryGroupId == "2"
                        && it.bid != "simpleshape"
                    ) {
                        detailList.add(it)
                    }
                }

                // 当value为空的时候，需要观察此变量值的变化
                filterDesc.element = "filter->[categoryGroupId == '2' && bid != 'simpleshape' && in expression]"
                BeautyLog.logInfo("BaizhanOvoConfigImpl", "getDetailFaceEffectList: ${filterDesc.element}, value=${BeautyListFormatter.format(detailList)}")

                EffectConfigRepository.assignGroupBids(detailList)

                // tryEmit does not suspend, and its result is ignored.
                owner.makeupFlow.tryEmit(detailList)
            }
            else -> {
                // If "expression" has no entry in typeStatus or a non-Server source, nothing is
                // emitted and subscribers keep their previous list.
                val isSourceServer = owner.typeStatus["expression"] == EffectSource.Server
                BeautyLog.logWarn("BaizhanOvoConfigImpl", "getDetailFaceEffectList: ${filterDesc.element}, data empty, isSourceServer=$isSourceServer")

                // 数据来源为服务端时发送空值
                if (isSourceServer) {
                    owner.makeupFlow.tryEmit(null)
                }
            }
        }
    }
}
