/*
 * Waits durationMillis and then stops the material with reason "timeout". Cancelling during the
 * delay skips the stop.
 */
package com.yy.yycampro.home.main.beauty.effect

import kotlinx.coroutines.delay
import tv.athena.klog.api.KLog

/** 特效播放到达时长后停止 */
private suspend fun UnicastEffectManager.handlePlayDuration(
    durationMillis: Long,
    materialId: String,
) {
    delay(durationMillis)
    KLog.i("UnicastEffectManager", "handlePlay: reach duration=${durationMillis}ms, stop materialId=$materialId")
    stopInternal(materialId, "timeout")
}
