/*
 * Runs under renderLock, so starting or stopping audio for a material cannot race other holders of
 * that lock.
 */
package com.yy.yycampro.home.main.beauty.effect

import kotlinx.coroutines.sync.withLock
import tv.athena.klog.api.KLog
import unnamed.LogFormatter

/** 处理特效消息：play 为 true 时播放音频，否则停止音频 */
internal suspend fun UnicastEffectManager.handleEffectMessage(
    materialId: String,
    play: Boolean,
    audioPath: String,
    loop: Boolean,
) = renderLock.withLock {
    val render = activeRenders[materialId]
    // A message for a material with no active render is logged and dropped.
    if (render == null) {
        KLog.w("UnicastEffectManager", "handleEffectMessage: no active render, materialId=$materialId")
        return@withLock
    }
    if (play) {
        startAudio(render, materialId, audioPath, loop)
    } else {
        // With no player there is nothing to stop. A failure in stop or close is caught and
        // logged, so it does not escape the locked block.
        render.audioPlayer?.let { player ->
            runCatching { player.stop(); player.close() }
                .onFailure { LogFormatter.logError("stopAudio error: ", it.message, "UnicastEffectManager") }
        }
    }
}
