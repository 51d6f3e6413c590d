package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

import unnamed.FaceEffect
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust.FaceAdjustData

/**
 * Collection of the NewBeauty face-adjust, the face-adjust and the current face-effect flows.
 */
internal suspend fun collectNewBeautyFaceAdjust(flow: Flow<FaceAdjustData>, fragment: FaceAdjustEffectFragment) {
    // Suspends until the flow completes or the caller is cancelled; the collector holds the
    // fragment all that time.
    flow.collect(NewBeautyFaceAdjustCollector(fragment))
}

internal suspend fun collectFaceAdjustEffect(flow: Flow<FaceAdjustData>, fragment: FaceAdjustEffectFragment) {
    flow.collect(FaceAdjustEffectCollector(fragment))
}

/** Updates adapter selection state from the current face effect. */
internal suspend fun collectFaceTopic(flow: Flow<FaceEffect?>, fragment: FaceAdjustEffectFragment) {
    // Each call creates a fresh collector bound to this fragment.
    flow.collect(FaceTopicCollector(fragment))
}
