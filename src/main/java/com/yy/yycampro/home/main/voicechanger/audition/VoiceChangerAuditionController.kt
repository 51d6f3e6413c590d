/*
 * Runs the voice-changer audition: it plays a preview of an effect, records a sample through
 * AuditionRecorder, and runs a once-per-second timer, sending every state change to stateListener.
 * A shared requestSeq counter goes up on every play, record and cancel, so a timer loop can tell
 * when a newer request has replaced it. startPlay and startRecord launch coroutines in the given
 * scope, and cancelActiveAudition cancels all three jobs and stops the recorder. The cache helpers
 * run audioCache calls on Dispatchers.IO and turn any thrown error into a fixed fallback result.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.main.voicechanger.VoiceChangerAuditionState
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerUiState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.klog.api.KLog

import unnamed.AuditionRecorder

/**
 * 试听管理器：封装 AuditionRecorder + 录音 job + 播放 job + timer job + 请求序列号。
 */
class VoiceChangerAuditionController(
    private val scope: CoroutineScope,
    private val auditionRecorder: AuditionRecorder?,
    private val audioCache: VoiceChangerAudioCache?,
    private val nowProvider: () -> Long,
    /** 获取当前 UI 状态，用于判断是否正在录制中 */
    private val stateProvider: () -> VoiceChangerUiState,
    /** 是否直播中 */
    private val isLivingProvider: () -> Boolean,
    /**
     * 状态变更回调（用于更新 uiState）。
     * 参数：effect, audition状态, 已录秒数
     */
    private val stateListener: (VoiceChangerEffect, VoiceChangerAuditionState, Long) -> Unit,
    /** extraParams 上报回调，供试听期间临时上报 */
    private val extraReporter: (VoiceChangerExtraParams?) -> Unit,
    /** extraParams 获取回调，供试听期间保存原始 extraParams */
    private val extraProvider: () -> VoiceChangerExtraParams?
) {
    /**
     * recordJob and playJob hold the latest launched coroutines so a newer request or
     * cancelActiveAudition can cancel them. startRecord also uses recordJob's isActive to detect a
     * recording that is already running.
     */
    private var recordJob: Job? = null
    private var playJob: Job? = null
    /** 录制计时器 job */
    private var timerJob: Job? = null
    /**
     * 请求序列号。每次发起播放、录制或取消时递增，用于识别过期的回调。
     */
    private var requestSeq: Long = 0L

    private var disabled = false

    /**
     * Returns null without launching when disabled is set, when the UI state reads RECORDING, or
     * when there is no recorder. Otherwise it cancels the previous play, bumps requestSeq and
     * returns the new job. The state is read here, before launch, and runPlay receives that
     * snapshot.
     */
    fun startPlay(effect: VoiceChangerEffect, onEnded: (VoiceChangerEffect) -> Unit): Job? {
        if (disabled) return null
        val currentState = stateProvider.invoke()
        val isLiving = isLivingProvider.invoke()
        if (currentState.audition == VoiceChangerAuditionState.RECORDING) {
            KLog.i(TAG, "play ignored: recording in progress, effect=${effect.id}, isLiving=$isLiving")
            return null
        }
        val recorder = auditionRecorder ?: run {
            KLog.w(TAG, "play failed: audition unavailable, effect=${effect.id}")
            return null
        }
        playJob?.cancel()
        requestSeq += 1L
        val seq = requestSeq
        val job = scope.launch {
            runPlay(effect, currentState, seq, recorder, onEnded)
        }
        playJob = job
        return job
    }

    /**
     * Saves the current extra params before the temporary report so they can be put back
     * afterwards. recorder.play runs inside this coroutine, and the restore, the IDLE report and
     * onEnded follow whether play returns or throws.
     */
    private suspend fun runPlay(
        effect: VoiceChangerEffect,
        currentState: VoiceChangerUiState,
        seq: Long,
        recorder: AuditionRecorder,
        onEnded: (VoiceChangerEffect) -> Unit
    ) {
        val wasLiving = isLivingProvider.invoke()
        val voiceChangerId = effect.id

        val savedExtraParams = extraProvider.invoke()
        stateListener.invoke(effect, VoiceChangerAuditionState.PLAYING, 0L)

        KLog.i(TAG, "play: effect=${effect.id}, voiceChangerId=$voiceChangerId, living=$wasLiving")

        // 试听时临时上报 extraParams
        extraReporter.invoke(VoiceChangerExtraParams(soundId = voiceChangerId))

        // The catch takes every Throwable, so a CancellationException thrown from play also lands
        // here and the restore steps below still run.
        try {
            val result = recorder.play(effect)
            KLog.d(TAG, "play complete: effect=${effect.id}, success=${result.isSuccess}")
        } catch (e: Throwable) {
            KLog.w(TAG, "play failed", e)
        }

        // 播放结束：回滚 extraParams（恢复播放前状态）
        extraReporter.invoke(savedExtraParams)
        if (seq != requestSeq) return
        // IDLE is reported before onEnded, so the callback runs after the state already shows the
        // preview finished.
        stateListener.invoke(effect, VoiceChangerAuditionState.IDLE, 0L)
        onEnded.invoke(effect)
    }

    /** 开始录制 */
    fun startRecord(effect: VoiceChangerEffect): Job? {
        // Checks run in this order: an original-voice effect (isNone) is rejected first. A
        // still-active recordJob is then returned as it is, so repeated calls do not start a
        // second recording.
        if (disabled) return null
        val currentState = stateProvider.invoke()
        val isLiving = isLivingProvider.invoke()
        if (effect.isNone()) {
            KLog.i(TAG, "startRecord ignored: original voice, effect=${effect.id}, isLiving=$isLiving")
            return null
        }
        if (recordJob?.isActive == true) {
            KLog.i(TAG, "startRecord ignored: already recording, effect=${effect.id}, audition=${currentState.audition}")
            return recordJob
        }
        // Preview playback is cancelled before recording so the two never overlap. This happens
        // even when the recorder turns out to be missing, and in that case IDLE is reported.
        playJob?.cancel()
        playJob = null
        val recorder = auditionRecorder ?: run {
            KLog.w(TAG, "startRecord failed: audition unavailable, effect=${effect.id}")
            stateListener.invoke(effect, VoiceChangerAuditionState.IDLE, 0L)
            return null
        }
        // The timer and the record job share the same seq and startMs. The record job receives the
        // timer job so it can stop the timer when recording ends.
        requestSeq += 1L
        val seq = requestSeq
        val startMs = nowMillis()
        stateListener.invoke(effect, VoiceChangerAuditionState.RECORDING, 0L)
        val timer = scope.launch { startRecordTimer(seq, startMs, effect) }
        timerJob = timer
        val job = scope.launch { startRecordJob(recorder, effect, timer, seq, startMs) }
        recordJob = job
        return job
    }

    private suspend fun startRecordJob(
        recorder: AuditionRecorder,
        effect: VoiceChangerEffect,
        timerJob: Job?,
        seq: Long,
        startMs: Long
    ) {
        try {
            // The recorder writes into the audio cache's path for the effect, so a finished
            // recording is found there by later cache lookups.
            val result = recorder.startRecord(effect)
            KLog.i(TAG, "record complete: effect=${effect.id}, success=${result.isSuccess}, seq=$seq, elapsed=${nowMillis() - startMs}ms")
        } catch (e: Throwable) {
            KLog.w(TAG, "record crash, seq=$seq", e)
        } finally {
            timerJob?.cancel()
            // A newer recording has its own timer; a plain cancel clears it and still gets IDLE.
            if (this.timerJob.let { it == null || it === timerJob }) {
                stateListener.invoke(effect, VoiceChangerAuditionState.IDLE, 0L)
            }
        }
    }

    /**
     * Reports the elapsed whole seconds once per tick; for example, after the third one-second
     * delay it reports RECORDING with 3. It exits on the first tick after requestSeq has moved on,
     * or when its job is cancelled.
     */
    private suspend fun startRecordTimer(
        seq: Long,
        startMs: Long,
        effect: VoiceChangerEffect
    ) {
        var elapsedSeconds = 0L
        while (true) {
            delay(1000)
            elapsedSeconds++
            if (seq != requestSeq) {
                KLog.i(TAG, "timer stopped: seq changed, effect=${effect.id}")
                return
            }
            stateListener.invoke(effect, VoiceChangerAuditionState.RECORDING, elapsedSeconds)
            KLog.d(TAG, "record timer: effect=${effect.id}, elapsed=${elapsedSeconds}s, start=$startMs")
        }
    }

    /** 取消当前录制/播放 job，并停止录制 */
    fun cancelActiveAudition() {
        // Bumping requestSeq first means any timer tick that still runs finds a mismatched seq and
        // returns without reporting.
        requestSeq += 1L
        timerJob?.cancel()
        timerJob = null
        val isRecording = stateProvider.invoke().audition == VoiceChangerAuditionState.RECORDING
        if (isRecording || recordJob?.isActive == true || playJob?.isActive == true) {
            KLog.i(TAG, "cancelActiveAudition: recording=$isRecording, recordJobActive=${recordJob?.isActive}, playJobActive=${playJob?.isActive}")
        }
        // The recorder is told to stop only when the UI state reads RECORDING. The record and play
        // jobs are cancelled in every case.
        if (isRecording) {
            auditionRecorder?.stopRecord()
        }
        recordJob?.cancel()
        recordJob = null
        playJob?.cancel()
        playJob = null
    }

    /**
     * Gives false when there is no cache or when the check throws.
     */
    suspend fun hasValidCache(effect: VoiceChangerEffect): Boolean {
        return try {
            audioCache?.let { cache ->
                withContext(Dispatchers.IO) {
                    cache.hasValidCache(effect)
                }
            } ?: false
        } catch (e: Throwable) {
            KLog.w(TAG, "hasValidCache failed: effect=${effect.id}", e)
            false
        }
    }

    /**
     * With no cache the record counts as deleted (true), and a thrown error counts as false. In
     * both cases the effect is then reported IDLE, and the deleted flag only goes to the log.
     */
    suspend fun deleteRecord(effect: VoiceChangerEffect) {
        val deleted = try {
            audioCache?.let { cache ->
                withContext(Dispatchers.IO) {
                    cache.deleteRecord(effect)
                }
            } ?: true
        } catch (e: Throwable) {
            KLog.w(TAG, "deleteRecord failed: effect=${effect.id}", e)
            false
        }
        KLog.i(TAG, "deleteRecord: effect=${effect.id}, deleted=$deleted")
        stateListener.invoke(effect, VoiceChangerAuditionState.IDLE, 0L)
    }

    /**
     * Gives the cache's own return value, or 0 when there is no cache or the call throws.
     */
    suspend fun trimExpired(): Int {
        return try {
            audioCache?.let { cache ->
                withContext(Dispatchers.IO) {
                    cache.trimExpired()
                }
            } ?: 0
        } catch (e: Throwable) {
            KLog.w(TAG, "trimExpired failed", e)
            0
        }
    }

    /**
     * With no cache the result is true, and a thrown error gives false.
     */
    suspend fun clearAudioCacheForUid(uid: Long): Boolean {
        return try {
            audioCache?.let { cache ->
                withContext(Dispatchers.IO) {
                    cache.clearForUid(uid)
                }
            } ?: true
        } catch (e: Throwable) {
            KLog.w(TAG, "clearAudioCacheForUid failed: uid=$uid", e)
            false
        }
    }

    /**
     * Falls back to 0 when nowProvider throws, so a failing clock never aborts a recording start
     * or a log line.
     */
    private fun nowMillis(): Long {
        return try {
            nowProvider()
        } catch (e: Throwable) {
            KLog.w(TAG, "nowProvider failed", e)
            0L
        }
    }

    private companion object {
        private const val TAG = "VoiceChangerAuditionController"
    }
}
