/*
 * Applies a voice-changer effect and stores its id per user, keyed by the uid joined with a fixed
 * prefix; loadSavedEffect reads that same key back.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.voicechanger.ApplySource
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import tv.athena.klog.api.KLog

/**
 * 独立模块：把变声效果设置到引擎，并可选持久化。
 */
internal class VoiceChangerEffectApplier(
  private val thunderApi: IThunderApi?,
  private val preferences: StringStore,
  private val uidProvider: () -> Number,
) {
  /**
   * A failed read is logged and yields null, which is passed to fromId like a missing value.
   */
  fun loadSavedEffect(uid: Long): VoiceChangerEffect? {
    val key = LogFormatter.concat(uid, KEY_SP_VOICE_CHANGER_EFFECT)
    val savedKey = runCatching { preferences.getString(key) }
      .onFailure { KLog.w(TAG, "read saved effect failed, key=$key", it) }
      .getOrNull()
    return VoiceChangerEffect.fromId(savedKey)
  }

  fun apply(effect: VoiceChangerEffect, source: ApplySource): VoiceChangerResult {
    // 1) 尝试应用到引擎；非 0 代表失败。
    val errorCode = thunderApi?.setVoiceChanger(effect.sdkMode) ?: -1
    if (errorCode != 0) {
      KLog.w(TAG, "apply failed: effect=${effect.id}, errorCode=$errorCode")
      return VoiceChangerResult.Failed(effect, errorCode)
    }
    val shouldPersist = source.persist

    // 2) 仅在允许持久化的来源下写入 SP。
    val uid = resolveUid()
    val key = LogFormatter.concat(uid, KEY_SP_VOICE_CHANGER_EFFECT)
    if (shouldPersist) {
      runCatching { preferences.putString(key, effect.id) }
        .onFailure { KLog.w(TAG, "persist effect failed, key=$key, effect=${effect.id}", it) }
    }
    KLog.i(TAG, "apply success: effect=${effect.id}, from=$source, persist=$shouldPersist")
    return VoiceChangerResult.Success(effect)
  }

  /**
   * Negative uids are clamped to 0 like failures, for example -5 becomes 0, so such users all
   * share the key built from 0.
   */
  private fun resolveUid(): Long {
    return runCatching { uidProvider().toLong() }
      // 3) uid 解析失败时不中断主流程，降级为 0。
      .onFailure { KLog.w(TAG, "resolve uid failed", it) }
      .getOrDefault(0L)
      .let { if (it > 0L) it else 0L }
  }

  companion object {
    private const val TAG = "VoiceChangerEffectApplier"
    private const val KEY_SP_VOICE_CHANGER_EFFECT = "SP_VOICE_CHANGER_EFFECT_"
  }

}
