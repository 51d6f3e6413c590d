/*
 * Collects beauty effects into a new FaceTopicSkinBeautyMapCollector for the fragment, suspending
 * until the flow ends.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import unnamed.BeautyEffect
suspend inline fun Flow<BeautyEffect>.collectFaceTopicSkinBeautyMap(fragment: FaceAdjustEffectFragment){
    collect(FaceTopicSkinBeautyMapCollector(fragment))
}
