/*
 * Sends voice-changer analytics events through HiidoReportUtils, keyed by an euid, and maps each
 * VoiceChangerEffect to a numeric string code. The scene name only appears in logs, not in the
 * sent event.
 */
package com.yy.yycampro.home.main.voicechanger

import com.yy.yycampro.baselib.utils.HiidoReportUtils
import tv.athena.klog.api.KLog

object VoiceChangerReporter {

    fun report(euid: String, scene: String, props: Map<String, Any?>?) {
        // An empty or whitespace-only euid sends nothing; the call only logs and returns.
        if (euid.isBlank()) {
            KLog.i(TAG, "skip report: euid unassigned, scene=$scene, props=$props")
            return
        }
        // Null props are sent as an empty map, and any exception from reportEvent is caught and
        // logged as a warning, so report never throws to its caller.
        runCatching {
            HiidoReportUtils.reportEvent(euid, props.orEmpty())
        }.onSuccess {
            KLog.i(TAG, "report: euid=$euid, scene=$scene, props=$props")
        }.onFailure { throwable ->
            KLog.w(TAG, "report failed: scene=$scene", throwable)
        }
    }

    /**
     * With no else branch this when must be exhaustive, so a new effect needs its own code here
     * before this compiles; for example THRILLER yields "3".
     */
    fun toReportCode(effect: VoiceChangerEffect): String = when (effect) {
        VoiceChangerEffect.NONE -> "0"
        VoiceChangerEffect.UNCLE -> "1"
        VoiceChangerEffect.COLD -> "2"
        VoiceChangerEffect.THRILLER -> "3"
        VoiceChangerEffect.ETHEREAL -> "4"              //空灵
        VoiceChangerEffect.TRAPPEDBEAST -> "5"          //困兽
        VoiceChangerEffect.LUBAN -> "6"                //鲁班
        VoiceChangerEffect.LORIE -> "7"                 //洛丽
        VoiceChangerEffect.POWERCURRENT -> "8"          //电流
        VoiceChangerEffect.HEAVYMECHINERY -> "9"        //重机
        VoiceChangerEffect.WRACRAFT -> "10"
        VoiceChangerEffect.BADBOY -> "11"               //熊孩子
        VoiceChangerEffect.DIEFAT -> "12"               //死肥仔
        VoiceChangerEffect.HEAVYMETAL -> "13"
    }

    private const val TAG = "VoiceChangerReporter"
}
