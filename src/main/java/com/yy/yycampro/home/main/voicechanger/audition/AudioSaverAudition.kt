/*
 * Runs voice-changer auditions: it plays back a cached recording of an effect through a Thunder
 * audio file player, and records a new one through a chain of setup steps. Playback keeps one
 * PlayState under `lock`; a new play, a player event, cancellation or release all end in
 * finishPlay, which tears down and resumes only once. Recording keeps one RecordSession guarded by
 * the instance monitor, and startToken reserves the slot while setup runs. Steps run through
 * runStep, and every path then goes through completeRecord and advance, which stop recording,
 * detach the listener, restore mic and encoder state, close the held resource and resume the
 * caller once. If that teardown fails, the session stays current so a later stopRecord or release
 * can retry it.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.pelmezo.livesdk.ThunderAudioFilePlayer
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog
import unnamed.AuditionRecorder
import unnamed.LogUtil
import unnamed.ServiceProvider2
import unnamed.logError
import unnamed.logWarn

/**
 * flagProvider is read when a recording starts and again during teardown. When it returns true,
 * the mic and encoder setup steps and their restore are skipped.
 */
class AudioSaverAudition(
    private val thunderApi: IThunderApi?,
    private val audioCache: VoiceChangerAudioCache,
    private val flagProvider: () -> Boolean
) : AuditionRecorder {

    /**
     * Each recording takes one AutoCloseable from this provider. startRecord closes it if it never
     * reaches a session; otherwise advance closes it after a successful teardown.
     */
    private val cameraProvider = ServiceProvider2(7)

    /**
     * Per-recording state. Its plain fields are read and written mostly inside synchronized(this)
     * on the enclosing AudioSaverAudition.
     */
    inner class RecordSession(
        val continuation: CancellableContinuation<Result<Unit>>,
        val flagEnabled: Boolean,
        val encoderEnabled: Boolean,
        val resource: AutoCloseable
    ) {
        // Set when the first result is chosen. Later completeRecord calls keep that result and
        // only add flags.
        val resultSet = AtomicBoolean(false)
        // Kept apart from resultSet because a result can be chosen well before teardown resumes
        // the caller. This guarantees at most one resume.
        val resumed = AtomicBoolean(false)
        @Volatile var started = false

        var cancelled = false
        var pending = false
        var failed = false
        // Counts steps or stop calls in progress. advance does nothing while it is nonzero, so
        // teardown waits for running work to return.
        var busyCount = 0
        var stopping = false
        var forceStop = false
        var stopIssued = false
        // A non-null value means teardown is running or has finished. If it completed
        // exceptionally, advance may start a new attempt.
        var stopFuture: CompletableFuture<Unit>? = null
        var result: Result<Unit>? = null
        var listenerAttached = false
        var needsMicRestore = false
        var closed = false
        val listener = AudioRecordStateHandler(this@AudioSaverAudition, this)
    }

    class PlayState(
        val player: ThunderAudioFilePlayer,
        val continuation: CancellableContinuation<Result<Unit>>
    ) {
        val finished = AtomicBoolean(false)
    }

    private val lock = Any()

    @Volatile
    var currentRecord: RecordSession? = null
        private set
    private var startToken: Any? = null

    @Volatile
    private var currentPlay: PlayState? = null

    override suspend fun play(effect: VoiceChangerEffect): Result<Unit> {
        val api = thunderApi ?: run {
            logError("play: thunder api unavailable, effect=", effect.id, TAG)
            return Result.failure(IllegalStateException("thunder api unavailable"))
        }
        val path = audioCache.validPathFor(effect)
        if (path == null) {
            logWarn("play: no valid record, effect=", effect.id, TAG)
            return Result.failure(IllegalStateException("no valid record for ${effect.id}"))
        }

        // The previous play is read under the lock but finished outside it, because finishPlay
        // takes the lock itself and resumes a continuation.
        synchronized(lock) { currentPlay }?.let { prev ->
            KLog.i(TAG, "interruptCurrentPlay: release previous player")
            finishPlay(prev, Result.failure(IllegalStateException("interrupted by new play")))
        }

        val player = api.createAudioFilePlayer()
        if (player == null) {
            logError("play: createAudioFilePlayer failed, effect=", effect.id, TAG)
            return Result.failure(IllegalStateException("create player failed"))
        }
        return suspendCancellableCoroutine { cont ->
            val playState = PlayState(player, cont)
            // The state is registered before the callback, the cancellation handler and open() are
            // attached, so any of them can find and finish it.
            synchronized(lock) { currentPlay = playState }

            player.setPlayerEventCallback(AudioFilePlayerEventHandler(player, this, playState))
            cont.invokeOnCancellation(PlayCancelledHandler(effect, this, playState))
            player.open(path)
        }
    }

    fun finishPlay(state: PlayState, result: Result<Unit>) {
        // The first caller wins. The event callback, cancellation, a newer play and release can
        // all race here.
        if (!state.finished.compareAndSet(false, true)) return
        val player = state.player
        player.stop()
        player.close()
        player.setPlayerEventCallback(null)

        thunderApi?.destroyAudioFilePlayer(player)

        synchronized(lock) {
            // The identity check stops a late finish of an older play from clearing a newer one.
            if (currentPlay === state) currentPlay = null
        }
        LogUtil.verbose("finishPlay: success=", TAG, result.isSuccess)
        if (state.continuation.isActive) {
            state.continuation.resume(result)
        }
    }

    override suspend fun startRecord(effect: VoiceChangerEffect): Result<Unit> {
        val api = thunderApi ?: return Result.failure(IllegalStateException("thunder api unavailable"))
        val token = Any()
        // Only one recording may exist at a time. For example, a second concurrent call sees
        // startToken set and fails at once, without suspending.
        synchronized(this) {
            if (currentRecord != null || startToken != null) {
                return Result.failure(IllegalStateException("上一试听录制/准备/归还尚未完成"))
            }
            startToken = token
        }

        var camera: AutoCloseable? = null
        var ownsCamera = false
        try {
            // A null result from the provider returns failure, and the finally block still clears
            // the token.
            camera = cameraProvider.invoke() as AutoCloseable? ?: return Result.failure(IllegalStateException("相机根正在替换/不可用，拒绝试听录音"))
            val path = audioCache.pathFor(effect)
        val atomicFlag = flagProvider()

        return suspendCancellableCoroutine { cont ->
            val session = RecordSession(cont, atomicFlag, api.isAudioEncoderEnabled(), checkNotNull(camera)).also {
                synchronized(this) {
                    // This is checked again because release() may have cleared startToken since
                    // the first check. The caller then gets a failure, and the finally block
                    // closes the resource because ownsCamera is still false.
                    if (currentRecord != null || startToken !== token) {
                        cont.resume(Result.failure(IllegalStateException("上一试听录制/采集归还尚未完成")))
                        return@suspendCancellableCoroutine
                    }
                    startToken = null
                    currentRecord = it
                    ownsCamera = true
                }
            }
            cont.invokeOnCancellation(RecordCancelHandler(this, session))
            // When flagEnabled is true, the mic and encoder steps short-circuit to true, so the
            // chain continues to StartRecordTask.
            val txDisabled = session.flagEnabled
            val steps = listOf<() -> Boolean>(
                { runStep(session, RecordStartStep(this, api, session)) },
                { runStep(session, ConfigureStep(api, effect)) },
                { txDisabled || runStep(session, MicSetupStep(this, api, session)) },
                { txDisabled || runStep(session, EncoderSetupStep(this, api)) },
                { runStep(session, StartRecordTask(this, api, path, session, effect, txDisabled)) }
            )
            // The chain stops at the first false, which runStep returns only when the session can
            // no longer run steps. A step that threw still returns true, but completeRecord has
            // already set stopping, so the next runStep returns false.
            for (step in steps) {
                if (!step()) break
            }
        }
        } finally {
            // This runs after the coroutine resumes. It clears the reservation only if it still
            // belongs to this call.
            synchronized(this) { if (startToken === token) startToken = null }
            // 相机未移交给 session 时在此释放
            if (!ownsCamera) camera?.close()
        }
    }

    fun runStep(session: RecordSession, step: () -> Unit): Boolean {
        val runnable = synchronized(this) {
            // A step is skipped if the session was replaced, already has a result, is stopping, or
            // its continuation is no longer active.
            if (currentRecord !== session || session.resultSet.get() || session.stopping || !session.continuation.isActive) {
                false
            } else {
                session.busyCount++
                true
            }
        }
        if (!runnable) return false
        try {
            step()
        } catch (t: Throwable) {
            try {
                // A throwing step becomes a failure result, which resumes the caller at once.
                // busyCount is decremented in finally so advance can still run teardown.
                completeRecord(session, Result.failure(t), forceStop = false, cancelled = false)
            } finally {
                synchronized(this) { session.busyCount-- }
                advance(session)
            }
            return true
        }
        synchronized(this) { session.busyCount-- }
        advance(session)
        return true
    }

    /**
     * The first result wins, and forceStop and cancelled are OR-ed in, so later calls can only add
     * to them. Failures resume the caller immediately, while success waits for advance to finish
     * teardown.
     */
    fun completeRecord(session: RecordSession, result: Result<Unit>, forceStop: Boolean = false, cancelled: Boolean = false) {
        synchronized(this) {
            if (currentRecord !== session) return
            if (session.resultSet.compareAndSet(false, true)) {
                session.result = result
            }
            session.stopping = true
            session.forceStop = session.forceStop || forceStop
            session.cancelled = session.cancelled || cancelled
        }
        val r = session.result
        if (r != null && r.isFailure) resumeOnce(session, r)
        advance(session)
    }

    /**
     * Phase one issues stopAudioRecord at most once per attempt. It runs for a started session
     * that is stopping, not cancelled or failed, and has either no result yet or forceStop. Phase
     * two tears down once a result exists and the session never started or was cancelled.
     */
    fun advance(session: RecordSession) {
        val needStop = synchronized(this) {
            if (currentRecord !== session || session.busyCount != 0) return
            session.started && !session.cancelled && !session.failed && session.stopping &&
                !session.stopIssued && session.stopFuture == null &&
                (!session.resultSet.get() || session.forceStop).also {
                    if (it) {
                        session.stopIssued = true
                        session.busyCount++
                    }
                }
        }
        if (needStop) {
            try {
                // A missing api is treated as a nonzero return, so it fails the record.
                val ret = thunderApi?.stopAudioRecord() ?: -1
                // failRecord sets failed and forceStop. As a result, the recursive advance skips
                // phase one and does not stop again.
                if (ret != 0) failRecord(session, IllegalStateException("stopAudioRecord failed, ret=$ret"))
            } catch (t: Throwable) {
                try {
                    failRecord(session, t)
                } finally {
                    synchronized(this) { session.busyCount-- }
                    advance(session)
                }
                return
            }
            synchronized(this) { session.busyCount-- }
            advance(session)
            return
        }
        // For example, a cancelled started session with a result is ready, and a started session
        // that is not cancelled is not.
        val ready = synchronized(this) { session.resultSet.get() && (!session.started || session.cancelled) }
        if (!ready) return

        val stopFuture = synchronized(this) {
            if (currentRecord !== session || session.busyCount != 0) return
            val existing = session.stopFuture
            // A teardown that is running or has succeeded blocks another one. Only one that
            // completed exceptionally is retried.
            if (existing != null && !existing.isCompletedExceptionally) return
            CompletableFuture<Unit>().also { session.stopFuture = it; session.busyCount++ }
        }

        // 无论 flag 开/关都先摘 listener；restoreMicState/enableLocalAudioEncoder
        // 两个可失败步骤只在 currentRecord 守卫下执行，flagProvider() 为真时跳过。
        var failure: Throwable? = null
        try {
            if (session.listenerAttached) {
                thunderApi?.removeAudioRecordListener(session.listener)
                synchronized(this) { session.listenerAttached = false }
            }
        } catch (t: Throwable) {
            failure = t
        }
        try {
            // currentRecord and flagProvider are checked again right at the call, so a replaced
            // session or a flag that has turned on skips the restore.
            if (currentRecord === session && !session.flagEnabled && session.needsMicRestore && !flagProvider() && thunderApi != null) {
                if (thunderApi?.restoreMicState() != 0) error("试听采集归还失败")
                if (currentRecord === session && !flagProvider() &&
                    thunderApi?.enableLocalAudioEncoder(session.encoderEnabled) != 0) error("试听编码归还失败")
            }
        } catch (t: Throwable) {
            // The first failure is kept and later ones are attached to it as suppressed.
            failure = failure?.also { it.addSuppressed(t) } ?: t
        }
        synchronized(this) { session.busyCount-- }

        // The resource is closed only after the listener and mic steps succeed, and only once
        // across retries.
        if (failure == null && !session.closed) {
            try {
                session.resource.close()
                session.closed = true
            } catch (t: Throwable) {
                failure = t
            }
        }

        val finalResult = failure?.let { Result.failure(it) }
            ?: session.result
            ?: Result.failure(IllegalStateException("试听录制未取得结束结果"))
        // Only a clean teardown frees the slot. After a failure, the session stays current for a
        // retry.
        if (failure == null) {
            synchronized(this) { if (currentRecord === session) currentRecord = null }
            stopFuture.complete(Unit)
        } else {
            KLog.e(TAG, "试听采集/编码归还失败，保留session等待显式重试", failure)
            stopFuture.completeExceptionally(failure)
        }
        resumeOnce(session, finalResult)
    }

    /** Settles a record the SDK has ended (finished or failed), so teardown needs no stop call. */
    fun postRecordResult(session: RecordSession, result: Result<Long>) {
        synchronized(this) { if (currentRecord === session) session.started = false }
        completeRecord(session, result.map { })
    }

    fun failRecord(session: RecordSession, t: Throwable) {
        synchronized(this) { session.failed = true; session.stopIssued = false }
        completeRecord(session, Result.failure(t), forceStop = true, cancelled = false)
    }

    fun resumeOnce(session: RecordSession, result: Result<Unit>) {
        // Both the continuation check and the CAS are needed, since advance and completeRecord can
        // both reach here for the same session.
        if (session.continuation.isActive && session.resumed.compareAndSet(false, true)) session.continuation.resume(result)
    }

    override fun release() {
        // Clearing startToken makes an in-flight startRecord fail its second check instead of
        // installing a session.
        val record = synchronized(this) { startToken = null; currentRecord?.also { if (it.failed) it.cancelled = true } }
        KLog.i(TAG, "release: recording=${record != null}, playing=${currentPlay != null}")
        if (record != null) completeRecord(record, Result.failure(IllegalStateException("released")), forceStop = true, cancelled = false)
        synchronized(lock) { currentPlay }?.let { finishPlay(it, Result.failure(IllegalStateException("released"))) }
    }

    override fun stopRecord() {
        val session = currentRecord ?: return
        synchronized(this) {
            if (currentRecord !== session) return
            session.stopping = true
            // failed is cleared, and failRecord has already reset stopIssued, so phase one of
            // advance can issue stopAudioRecord again.
            session.failed = false
            // A session that never started has no stop to wait for. A synthetic failure result
            // lets phase two of advance tear it down right away.
            if (!session.started && !session.resultSet.get()) {
                session.resultSet.set(true)
                session.result = Result.failure(IllegalStateException("record stopped before start"))
            }
        }
        advance(session)
    }

    companion object {
        private const val TAG = "AudioSaverAudition"
    }

}
