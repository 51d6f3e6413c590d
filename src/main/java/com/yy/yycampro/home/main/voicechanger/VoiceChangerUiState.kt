/*
 * Immutable voice-changer screen state, keeping selected and applied ids separately, with
 * recording time, live and VIP flags.
 */
package com.yy.yycampro.home.main.voicechanger

data class VoiceChangerUiState(
    val selectedId: String,
    val appliedId: String,
    val audition: VoiceChangerAuditionState,
    val recordMillis: Long,
    val isLiving: Boolean,
    val isVip: Boolean
)
