/*
 * Outcome of confirming a voice effect.
 */
package com.yy.yycampro.home.main.voicechanger

enum class VoiceChangerConfirmResult { CONFIRMED, VIP_REQUIRED, FAILED }
