/*
 * One-off events from VoiceChangerManager to its dialog.
 */
package com.yy.yycampro.home.main.voicechanger

sealed class VoiceChangerEvent {
    /** A paid effect was confirmed without VIP. */
    object ConfirmBlocked : VoiceChangerEvent()

    class PurchaseApplied(val effect: VoiceChangerEffect) : VoiceChangerEvent()

    class RecordTooShort(val effect: VoiceChangerEffect) : VoiceChangerEvent()
}
