/*
 * Receives render callbacks for one material and passes two kinds of them on to
 * UnicastEffectManager. A draw result of 7 asks the manager to replay, and a JSON effect message
 * of type "playAudio" becomes an audio playback request. Both hand-offs are coroutines launched on
 * the manager's scope, so the callback returns without waiting for them. Other draw results and
 * all rebuild events are only logged.
 */
package com.yy.yycampro.home.main.beauty.effect

import com.google.gson.Gson

import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog
import tv.athena.live.videoeffect.api.EffectInfo

import unnamed.RenderCallback

/**
 * Each instance is tied to one materialId, which appears in every log line and every request sent
 * to the manager.
 */
internal class UnicastEffectCallback(
    private val manager: UnicastEffectManager,
    private val materialId: String
) : RenderCallback() {

    override fun onEffectMessage(message: String) {
        KLog.i(
            "UnicastEffectManager",
            "onEffectMessage: materialId=$materialId, type=0, msg=$message"
        )
        handleEffectMessage(message)
    }

    override fun onDrawResultChanged(resultCode: Int, effectInfo: EffectInfo) {
        // Code 7 triggers the replay, 0 is ignored as success, and any other code is logged as a
        // failure.
        if (resultCode == 7) {
            KLog.i("UnicastEffectManager", "onDrawResultChanged: materialId=$materialId, result=$resultCode, effectInfo=$effectInfo")
            val pendingMaterialId = materialId
            manager.scope.launch {
                manager.replayOnDrawResult(pendingMaterialId)
            }
        } else if (resultCode != 0) {
            KLog.e("UnicastEffectManager", "onDrawResultChanged: failure, materialId=$materialId, result=$resultCode, effectInfo=$effectInfo")
        }
    }

    override fun onEffectRebuild(effectInfo: EffectInfo) {
        KLog.i("UnicastEffectManager", "onEffectRebuild: materialId=$materialId, effectInfo=$effectInfo")
    }

    // Only "playAudio" messages are acted on; playback is started on the manager's scope.
    private fun handleEffectMessage(message: String) {
        // Blank messages are dropped silently, before any parsing.
        if (message.isBlank()) return
        // Malformed JSON is caught and logged, so no exception is thrown back into the render
        // callback.
        val payload = runCatching {
            Gson().fromJson(message, UnicastEffectManager.EffectMessagePayload::class.java)
        }.getOrElse { error ->
            KLog.w("UnicastEffectManager", "handleEffectMessage: parse error, materialId=$materialId, msg=$message, err=${error.message}")
            return
        }
        // If the payload is null, the type is null too and the method returns here, so payload is
        // non-null for the rest of the method.
        val msgType = payload?.msgtype
        if (msgType != "playAudio") return
        val params = payload.params ?: run {
            KLog.w("UnicastEffectManager", "handleEffectMessage: playAudio params null, materialId=$materialId")
            return
        }
        // The path is trimmed, and null or whitespace-only values are rejected; for example, "
        // /a.mp3 " becomes "/a.mp3".
        val audioPath = params.audioPath?.trim().orEmpty()
        if (audioPath.isEmpty()) {
            KLog.w("UnicastEffectManager", "handleEffectMessage: playAudio audioPath empty, materialId=$materialId")
            return
        }
        // A missing or null play or loop flag counts as false, so a message that carries only
        // audioPath is sent as play=false, loop=false.
        val play = params.play == true
        val loop = params.loop == true
        KLog.i(
            "UnicastEffectManager",
            "handleEffectMessage: playAudio materialId=$materialId, effectId=${payload.effectId}, subeffectId=${params.subeffectId}, play=$play, loop=$loop, audioPath=$audioPath"
        )
        val pendingMaterialId = materialId
        manager.scope.launch {
            manager.handleEffectMessage(
                materialId = pendingMaterialId,
                play = play,
                audioPath = audioPath,
                loop = loop
            )
        }
    }
}
