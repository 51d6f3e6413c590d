/*
 * Collects topic-name strings, matching each one against the given face items through a
 * TopicListCollector.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

suspend fun Flow<String>.collectTopicList(
    list: List<IFaceItem>,
    fragment: FaceAdjustEffectFragment
) {
    collect(TopicListCollector(list, fragment))
}
