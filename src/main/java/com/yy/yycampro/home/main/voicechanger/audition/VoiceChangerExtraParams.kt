package com.yy.yycampro.home.main.voicechanger.audition

/** 试听期间临时上报的变声参数：soundId 为正在试听的效果 id。 */
data class VoiceChangerExtraParams(val soundId: String)
