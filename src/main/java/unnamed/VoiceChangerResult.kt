/*
 * Represents the outcome of applying a voice changer effect as one of three cases, and each case
 * carries the effect concerned.
 */
package unnamed

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

/**
 * 通用结果密封类
 */
sealed class VoiceChangerResult {
    data class Success(val effect: VoiceChangerEffect) : VoiceChangerResult()
    /**
     * Only the failure case also carries an integer error code.
     */
    data class Failed(val effect: VoiceChangerEffect, val errorCode: Int) : VoiceChangerResult()
    data class VipBlocked(val effect: VoiceChangerEffect) : VoiceChangerResult()
}
