/*
 * Result of one voice changer apply attempt: success, VIP-blocked, or failed with the SDK error
 * code; every case carries the effect.
 */
package com.yy.yycampro.home.main.voicechanger.state

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

sealed class VoiceChangerApplyResult {
    data class Success(val effect: VoiceChangerEffect) : VoiceChangerApplyResult()
    data class VipBlocked(val effect: VoiceChangerEffect) : VoiceChangerApplyResult()
    data class Failed(val effect: VoiceChangerEffect, val errorCode: Int) : VoiceChangerApplyResult()
}
