/*
 * Sends voice changer statistics through StatisticsReporter keyed by euid. Blank ids are skipped,
 * and any exception from the send is caught and logged rather than passed to the caller.
 * toReportCode maps each effect to its string code.
 */
package unnamed

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import tv.athena.klog.api.KLog

/**
 * 变声数据上报工具
 */
object VoiceChangerReporter {

    private const val TAG = "VoiceChangerReporter"

    /**
     * 上报变声数据
     * @param euid 用户UID
     * @param state 上报场景，仅用于日志
     */
    fun report(euid: String, state: String, params: Map<String, String> = mapOf()) {
        // isBlank also rejects ids made only of whitespace, not just empty ones.
        if (euid.isBlank()) {
            KLog.i(TAG, "skip report: euid unassigned, scene=$state, props=$params")
            return
        }

        // runCatching catches any Throwable from reportEvent, so a failed send only produces a
        // warning log.
        runCatching {
            StatisticsReporter2.reportEvent(euid, params)
        }.onSuccess {
            KLog.i(TAG, "report: euid=$euid, scene=$state, props=$params")
        }.onFailure {
            KLog.w(TAG, "report failed: scene=$state", it)
        }
    }

    /**
     * 将变声特效映射为上报状态码
     */
    fun VoiceChangerEffect.toReportCode(): String = when (this) {
        VoiceChangerEffect.NONE -> "0"
        VoiceChangerEffect.UNCLE -> "1"
        VoiceChangerEffect.COLD -> "2"
        VoiceChangerEffect.THRILLER -> "3"
        VoiceChangerEffect.ETHEREAL -> "4"
        VoiceChangerEffect.TRAPPEDBEAST -> "5"
        VoiceChangerEffect.LUBAN -> "6"
        VoiceChangerEffect.LORIE -> "7"
        VoiceChangerEffect.POWERCURRENT -> "8"
        VoiceChangerEffect.HEAVYMECHINERY -> "9"
        VoiceChangerEffect.WRACRAFT -> "10"
        VoiceChangerEffect.BADBOY -> "11"
        VoiceChangerEffect.DIEFAT -> "12"
        VoiceChangerEffect.HEAVYMETAL -> "13"
    }
}
