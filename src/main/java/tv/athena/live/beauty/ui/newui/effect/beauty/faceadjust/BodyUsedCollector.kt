/*
 * Keeps the "used" flag of each body-shape topic item in the face-adjust list in step with a flow
 * of topic-name-to-parameter maps. Each emission first clears every body item's flag, then sets it
 * again from the map, and finally redraws the whole adapter. A null emission only clears the
 * flags.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EffectParam
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.isBodyEffect

class BodyUsedCollector<T>(private val fragment: FaceAdjustEffectFragment) : FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // The cast is unchecked: a non-null value that is not a Map throws ClassCastException, and
        // the key and value types are never checked.
        val it = value as Map<String, EffectParam>?
        val adapter = fragment.adapter
        if (it != null) {
            LogWrapper.info("FaceAdjustListAdapter", "[changeBodyItemUsed] useParams:$it")
            adapter.items
                .filter {
                        // Only body-effect categories are touched here, and the flags of the other
                        // items are left as they are.
                        item -> item.categoryId.isBodyEffect()
                }
                .filterIsInstance(IFaceItem.TopicEffectItem::class.java)
                .forEach { item ->
                    item.isUsed = false
                    //包含该topic且值不为0时标记为已使用
                    val topicName = item.categoryId.topicName
                    // A topic missing from the map stays unused. For example, the map {"A" to
                    // value 0.5} marks topic "A" as used, and value 0.0 leaves it unused.
                    it.get(topicName)?.let { param ->
                        item.isUsed = param.value != 0.0f
                    }
                }
            // A full refresh is needed because any body item's flag may have changed.
            adapter.notifyDataSetChanged()
        } else {
            LogWrapper.d("FaceAdjustListAdapter", "[changeBodyItemNotUsed]")
            adapter.items
                .filter {
                        item -> item.categoryId.isBodyEffect()
                }
                .filterIsInstance(IFaceItem.TopicEffectItem::class.java)
                .forEach { item ->
                    item.isUsed = false
                }
            adapter.notifyDataSetChanged()
        }
    }
}
