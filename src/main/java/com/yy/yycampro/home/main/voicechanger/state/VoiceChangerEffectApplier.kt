/*
 * Applies a voice changer effect through the injected thunder API and, only when it returns 0, may
 * save the effect id under a per-uid preference key that loadSavedEffect reads back. A missing API
 * counts as code -1. Both methods build the key as SP_KEY_PREFIX plus a uid, so saving and loading
 * round-trip only for the same uid.
 */
package com.yy.yycampro.home.main.voicechanger.state

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.voicechanger.ApplySource
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

import tv.athena.klog.api.KLog
import tv.athena.util.pref.CommonPref

/**
 * 变声特效应用器：串联 [IThunderApi.setVoiceChanger] 与本地持久化。
 *
 * 只关心 SDK + SP 两件事：
 * 1. 先调 SDK，SDK 失败直接返回 Failed，不动本地状态；
 * 2. SDK 成功且 [ApplySource.persist]=true，才写入 SP；
 * 3. 永远不写入脏状态，避免 UI 与 SDK 真实值不一致。
 *
 * uid 通过 [uidProvider] 注入。
 */
internal class VoiceChangerEffectApplier(
    private val thunderApi: IThunderApi?,
    private val uidProvider: () -> Long,
) {

    fun apply(effect: VoiceChangerEffect, source: ApplySource): VoiceChangerApplyResult {
        // 1) 先尝试调用 SDK，未注入 SDK 时视为失败
        val resultCode = thunderApi?.setVoiceChanger(effect.sdkMode) ?: -1

        // 2) SDK 失败：直接返回 Failed，不持久化
        if (resultCode != 0) {
            KLog.w(TAG, "apply failed: effect=${effect.id}, errorCode=$resultCode")
            return VoiceChangerApplyResult.Failed(effect, resultCode)
        }

        // 3) SDK 成功：按 source 决定是否持久化
        val persist = source.persist
        // The key is built even when persist is false; for example, uid 42 gives
        // SP_VOICE_CHANGER_EFFECT_42.
        val key = "$SP_KEY_PREFIX${resolveUid()}"
        if (persist) {
            // A failed write is only logged, and the result is still Success.
            runCatching { CommonPref.getInstance()?.putString(key, effect.id) }
                .onFailure { KLog.w(TAG, "persist effect failed, key=$key, effect=${effect.id}", it) }
        }
        KLog.i(TAG, "apply success: effect=${effect.id}, from=${source}, persist=$persist")
        return VoiceChangerApplyResult.Success(effect)
    }

    /**
     * A throwing provider yields 0 and negative values clamp to 0 (for example, -5 becomes 0), so
     * these cases share one key.
     */
    fun resolveUid(): Long = runCatching { uidProvider() }
        .recover { t ->
            KLog.w(TAG, "resolve uid failed", t)
            0L
        }
        .getOrDefault(0L)
        .coerceAtLeast(0L)

    /** 读取本地存储的指定 uid 上次成功生效的特效。 */
    fun loadSavedEffect(uid: Long): VoiceChangerEffect {
        // This must match the key format used by apply.
        val key = "$SP_KEY_PREFIX$uid"
        val saved = runCatching { CommonPref.getInstance()?.getString(key) }
            .onFailure { KLog.w(TAG, "read saved effect failed, key=$key", it) }
            .getOrNull()
        return VoiceChangerEffect.findById(saved)
    }

    private companion object {
        const val TAG = "VoiceChangerEffectApplier"
        const val SP_KEY_PREFIX = "SP_VOICE_CHANGER_EFFECT_"
    }
}
