/*
 * Stage of the voice changer audition.
 */
package com.yy.yycampro.home.main.voicechanger

enum class VoiceChangerAuditionState { IDLE, RECORDING, RECORDED, PLAYING }
