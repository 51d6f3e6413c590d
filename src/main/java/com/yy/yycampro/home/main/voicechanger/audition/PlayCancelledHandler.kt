/*
 * A cancellation callback that logs the effect id and finishes the play state with a "play
 * cancelled" failure, ignoring the cause it receives.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import tv.athena.klog.api.KLog

internal class PlayCancelledHandler(
    private val effect: VoiceChangerEffect,
    private val owner: AudioSaverAudition,
    private val resume: AudioSaverAudition.PlayState,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        KLog.i("AudioSaverAudition", "play: cancelled, effect=${effect.id}")
        owner.finishPlay(resume, Result.failure(IllegalStateException("play cancelled")))
    }

}
