/*
 * Defines one-off voice-changer UI events, each carrying the VoiceChangerEffect it concerns.
 */
package com.yy.yycampro.home.main.voicechanger

sealed class VoiceChangerUiEvent {
    data class VipBlocked(val effect: VoiceChangerEffect) : VoiceChangerUiEvent()
    data class PurchaseApplied(val effect: VoiceChangerEffect) : VoiceChangerUiEvent()
    data class RecordTooShort(val effect: VoiceChangerEffect) : VoiceChangerUiEvent()
}
