/*
 * Result of creating a unicast effect on its render. A created effect restarts the material's
 * timeout with the effect's own duration added; a failed one stops the material at once.
 */
package com.yy.yycampro.home.main.beauty.effect

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo
import unnamed.EffectResultHandler

internal class CreateEffectCallback(
    private val materialId: String,
    private val manager: UnicastEffectManager,
    private val activeRender: UnicastEffectManager.ActiveRender,
) : EffectResultHandler() {

    override fun onResult(result: Any?) {
        val effectInfo = result as? EffectInfo
        if (effectInfo == null) {
            KLog.e("UnicastEffectManager", "createEffect failed: materialId=$materialId, result=$result")
            manager.scope.launch { manager.stopInternal(materialId, "create failed") }
            return
        }
        val timeoutMs = manager.computeTimeoutMillis(materialId, effectInfo)
        KLog.i("UnicastEffectManager", "createEffect done: materialId=$materialId, timeoutMs=$timeoutMs")
        activeRender.job?.cancel()
        if (timeoutMs > 0) {
            activeRender.job = manager.scope.launch {
                delay(timeoutMs)
                manager.stopInternal(materialId, "timeout")
            }
        }
    }
}
