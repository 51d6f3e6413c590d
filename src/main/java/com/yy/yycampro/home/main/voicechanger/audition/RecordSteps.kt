/*
 * The steps AudioSaverAudition.startRecord runs before StartRecordTask, plus its cancellation
 * handler. Each step throws when the SDK refuses, which fails the record through runStep.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import kotlinx.coroutines.CancellationException

/** Attaches the session's record-state listener; teardown detaches it. */
internal class RecordStartStep(
    private val owner: AudioSaverAudition,
    private val api: IThunderApi,
    private val session: AudioSaverAudition.RecordSession,
) : () -> Unit {
    override fun invoke() {
        api.addAudioRecordListener(session.listener)
        synchronized(owner) { session.listenerAttached = true }
    }
}

/** Switches the SDK to the auditioned effect; the manager writes the applied one back afterwards. */
internal class ConfigureStep(private val api: IThunderApi, private val effect: VoiceChangerEffect) : () -> Unit {
    override fun invoke() {
        val ret = api.setVoiceChanger(effect.sdkMode)
        check(ret == 0) { "setVoiceChanger failed, ret=$ret" }
    }
}

/** Opens the mic for the recording while not living; teardown restores the mic state. */
internal class MicSetupStep(
    private val owner: AudioSaverAudition,
    private val api: IThunderApi,
    private val session: AudioSaverAudition.RecordSession,
) : () -> Unit {
    override fun invoke() {
        synchronized(owner) { session.needsMicRestore = true }
        val ret = api.setTemporaryMicMute(false)
        check(ret == 0) { "open mic failed, ret=$ret" }
    }
}

/** Keeps the audition out of any output by turning the audio encoder off; teardown turns it back. */
internal class EncoderSetupStep(private val owner: AudioSaverAudition, private val api: IThunderApi) : () -> Unit {
    override fun invoke() {
        val ret = api.enableLocalAudioEncoder(false)
        check(ret == 0) { "disable audio encoder failed, ret=$ret" }
    }
}

/** A cancelled caller stops the recording like release does. */
internal class RecordCancelHandler(
    private val owner: AudioSaverAudition,
    private val session: AudioSaverAudition.RecordSession,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        owner.completeRecord(session, Result.failure(cause ?: CancellationException("record cancelled")), forceStop = true)
    }
}
