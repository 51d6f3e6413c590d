/*
 * Starts encoded-frame observation in a fixed order: it needs an idle state with no stages, marks
 * STARTING, issues a new owner token, then starts statistics, registers the video observer,
 * creates and possibly arms an audio identity, and registers the audio observer. It reaches ACTIVE
 * only if every stage was recorded; any throw sets CLEANUP and rethrows.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import com.yy.yycampro.home.impl.thunder.IThunderApi

import unnamed.AudioObserverIdentity
import unnamed.AudioProbeHolder
import unnamed.EncoderStatsListener
import unnamed.RtmpFrameObserver
import unnamed.TextureActionDispatcher

class EncodedObservationStarter(
    val session: RtmpLiveManager,
    val thunder: IThunderApi
) : () -> Unit {

    override fun invoke() {
        val observation = session.encodedObservation
        check(observation.phase == EncodedObservationState.Phase.IDLE && observation.stages.isEmpty()) { "编码观察尚未完成清理" }
        observation.phase = EncodedObservationState.Phase.STARTING
        // Observers compare this object by reference, so it separates this start's frames from
        // those of any earlier start.
        val token = Any()
        session.activeOwnerToken = token
        var phase = EncodedObservationState.Phase.STARTING
        try {
            observation.stages.add(EncodedObservationStage.STATISTICS)
            session.providers.lifecycleStarter(session.lifecycleCallback)
            // The encoder's statistics keep the encoder size that the video observer checks.
            TextureActionDispatcher(13).invoke(EncoderStatsListener(session))
            observation.stages.add(EncodedObservationStage.VIDEO)
            thunder.registerVideoEncodedFrameObserver(RtmpFrameObserver(session, token))
            val identity = AudioObserverIdentity(AudioProbeHolder.clock, AudioProbeHolder.idCounter.incrementAndGet())
            session.audioFrameObserver = identity
            // The probe is claimed for this identity only when it is armed and not yet claimed,
            // checked under its lock.
            AudioProbeHolder.probe.let { probe -> synchronized(probe.lock) { if (probe.state == "ARMED" && probe.session == null) { probe.session = identity } } }
            observation.stages.add(EncodedObservationStage.AUDIO)
            thunder.registerAudioEncodedFrameObserver(EncodedAudioObserver(session, token, identity))
            check(observation.phase == phase && observation.stages.size == EncodedObservationStage.entries.size)
            observation.phase = EncodedObservationState.Phase.ACTIVE
        } catch (throwable: Throwable) {
            observation.phase = EncodedObservationState.Phase.CLEANUP
            throw throwable
        }
    }
}
