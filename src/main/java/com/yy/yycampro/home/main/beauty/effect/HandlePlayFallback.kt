/*
 * Suspends for fallbackMillis and then stops the material with reason "timeout-fallback". If the
 * coroutine is cancelled during the delay, the stop never runs.
 */
package com.yy.yycampro.home.main.beauty.effect

import kotlinx.coroutines.delay
import tv.athena.klog.api.KLog

/** fallback 兜底：延时后停止特效 */
private suspend fun UnicastEffectManager.handlePlayFallback(
    fallbackMillis: Long,
    materialId: String,
) {
    delay(fallbackMillis)
    KLog.i("UnicastEffectManager", "handlePlay: fallback timeout=${fallbackMillis}ms, stop materialId=$materialId")
    stopInternal(materialId, "timeout-fallback")
}
