package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

/**
 * 简化的人脸数据收集器
 *
 * @param fragment 宿主Fragment
 */
class SimpleFaceDataCollector(
    private val flow: Flow<Any?>,
    private val fragment: BeautyEffectViewPageFragment
) {

    /**
     * 收集人脸数据
     */
    suspend fun collectFaceData() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        flow.collect(FaceDataFlowCollector(fragment))
    }
}
