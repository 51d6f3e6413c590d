/*
 * Turns record state callbacks into results for the owner's current RecordSession. Code 1 posts a
 * success with the duration, codes 0 and 2 mark the session pending under the owner's lock, codes
 * 3 to 5 post a failure, and any other code is only logged.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.impl.thunder.AudioRecordStateListener
import tv.athena.klog.api.KLog

class AudioRecordStateHandler(
    private val owner: AudioSaverAudition,
    private val session: AudioSaverAudition.RecordSession,
) : AudioRecordStateListener {
    override fun onAudioRecordState(code: Int, duration: Int) {
        // The identity check drops callbacks from a listener whose session has been replaced, and
        // from a session that StartRecordTask has not yet marked started.
        if (owner.currentRecord !== session || !session.started) return
        KLog.i("AudioSaverAudition", "onAudioRecordState code=$code, duration=$duration")
        when (code) {
            1 -> {
                owner.postRecordResult(session, Result.success(duration.toLong()))
            }
            0, 2 -> {
                synchronized(owner) {
                    // This check repeats under the lock because currentRecord may have changed
                    // since the unlocked check above.
                    if (owner.currentRecord === session) {
                        session.pending = true
                    }
                }
            }
            else -> {
                if (code == 3 || code == 4 || code == 5) {
                    owner.postRecordResult(
                        session,
                        Result.failure(IllegalStateException("record failed, code=$code")))
                }
            }
        }
    }

}
