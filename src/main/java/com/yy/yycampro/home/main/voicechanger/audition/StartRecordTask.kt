/*
 * Marks a RecordSession as started, starts recording to filePath, and settles only the outcomes
 * that end at once. A thrown exception posts a failure. A zero return sets pending and leaves
 * completion to later state callbacks. A nonzero return completes the record with a failure that
 * carries the pending and ready flags read under the owner's lock.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import tv.athena.klog.api.KLog

internal class StartRecordTask(
    private val owner: AudioSaverAudition,
    private val api: IThunderApi,
    private val filePath: String,
    private val session: AudioSaverAudition.RecordSession,
    private val effect: VoiceChangerEffect,
    private val live: Boolean,
) : () -> Unit {
    override fun invoke() {
        synchronized(owner) {
            // This is set before startAudioRecord so that AudioRecordStateHandler does not drop
            // callbacks that arrive during the call, because it ignores sessions that are not
            // started.
            session.started = true
        }
        val ret = try {
            api.startAudioRecord(filePath, 0, 48000, 2)
        } catch (e: Throwable) {
            owner.postRecordResult(session, Result.failure(e))
            return
        }
        KLog.i("AudioSaverAudition", "startRecord effect=${effect.id} result=$ret live=$live")
        val pending: Boolean
        val ready: Boolean
        // A state callback may already have set pending, for codes 0 or 2, so both flags are read
        // under the same lock that the handler uses.
        synchronized(owner) {
            if (ret == 0) {
                session.pending = true
            }
            pending = session.pending
            ready = !pending
        }
        if (ret != 0) {
            owner.completeRecord(
                session,
                Result.failure(IllegalStateException("startAudioRecord failed, ret=$ret")),
                pending,
                ready
            )
        }
    }

}
