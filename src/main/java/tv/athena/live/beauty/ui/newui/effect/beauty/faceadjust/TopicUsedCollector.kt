/*
 * Keeps the "used" flag of non-body topic items (those with itemType 2) in step with a flow of
 * topic-name-to-parameter maps. Each emission clears these items' flags, sets them again from the
 * map and redraws the whole adapter. A null emission only clears them.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EffectParam
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.isBodyEffect

class TopicUsedCollector<T>(private val fragment: FaceAdjustEffectFragment) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // The cast is unchecked, so a non-map value throws ClassCastException.
        val it = value as Map<String, EffectParam>?
        val adapter = fragment.adapter
        if (it != null) {
            LogWrapper.info("FaceAdjustListAdapter", "[changeTopicItemUsed] useParams:$it")
            adapter.items
                .filter {
                        // Body-effect items are skipped here, so that their flags stay separate
                        // from these topic flags.
                        item -> item.itemType == 2 && !item.categoryId.isBodyEffect()
                }
                .filterIsInstance(IFaceItem.TopicEffectItem::class.java)
                .forEach { item ->
                    item.isUsed = false
                    //包含该topic且值不为0时标记为已使用
                    val topicName = item.categoryId.topicName
                    // For example, the map {"A" to value 0.3} marks topic "A" as used, while a
                    // value of 0.0 or a missing key leaves it unused.
                    it.get(topicName)?.let { param ->
                        item.isUsed = param.value != 0.0f
                    }
                }
            adapter.notifyDataSetChanged()
        } else {
            LogWrapper.d("FaceAdjustListAdapter", "[changeTopicItemNotUsed]")
            adapter.items
                .filter { item ->
                        item.itemType == 2 && !item.categoryId.isBodyEffect()
                }
                .filterIsInstance(IFaceItem.TopicEffectItem::class.java)
                .forEach { item ->
                    item.isUsed = false
                }
            // The whole adapter is redrawn even though only the flags were reset.
            adapter.notifyDataSetChanged()
        }
    }
}
