/*
 * Drives one video input at a time into a GL pipeline, serialising every control action through an
 * unbounded command channel that a single coroutine drains in order. A source request becomes a
 * PendingSwitch: the factory creates the source, the old source is stopped first when both share a
 * key, the new source is opened, output is reconfigured if asked, and the pipeline is activated
 * with a fresh token. Each phase is guarded by a watchdog coroutine that posts a failure back onto
 * the queue. Stopping runs ordered step chains that stop and then release every source ever
 * opened, collecting errors instead of aborting, with its own deadline coroutine. Each transition
 * is published by copying the snapshot held in a MutableStateFlow.
 */
package com.yy.yycampro.video.pipeline

import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState

import unnamed.CacheKey
import unnamed.FrameFormat
import unnamed.FrameSpec
import unnamed.Futures
import unnamed.TrackScheduler
import unnamed.VideoGlDiagnostics
import unnamed.VideoInputToken
import unnamed.VideoProcessor
import unnamed.VideoRuntimeDiagnostics
import unnamed.VideoSession
import unnamed.VideoSessionSnapshot
import unnamed.VideoSessionTimeouts
import unnamed.VideoSource
import unnamed.VideoSourceDiagnostics
import unnamed.VideoSourceFactory
import unnamed.VideoSourceInfo
import unnamed.VideoSourceSelection

import java.util.ArrayList
import java.util.IdentityHashMap
import java.util.LinkedHashSet
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The scheduler is exposed only as TrackScheduler, and only drain() is called on it here, when an
 * old source is being stopped.
 */
class DefaultVideoSession(
    val sourceFactory: VideoSourceFactory,
    val pipeline: VideoGlPipeline,
    scheduler: TrackScheduler
) : VideoSession {
    /**
     * Describes the source feeding the pipeline. requestSource compares its source() and request
     * to turn an identical repeat request into an immediate success.
     */
    data class RunningSource(
        val source: CacheKey,
        val info: VideoSourceInfo,
        val request: FrameFormat,
        val token: VideoInputToken
    )

    /**
     * Carried by a switch so that, if the switch fails after commit, the change reaches
     * ProcessorRestoreHandler. The replacement's texture and scaling needs also widen the
     * requested format before any comparison.
     */
    data class ProcessorChange(
        val previous: VideoProcessor?,
        val replacement: VideoProcessor
    )

    val scheduler: TrackScheduler = scheduler
    /**
     * prepareMs bounds opening a source, firstFrameMs bounds activation, and stopMs bounds both
     * stopping an old source and a whole stop.
     */
    internal val timeouts = VideoSessionTimeouts()
    /**
     * Read only to timestamp the VideoSourceSelection returned for a request that changes nothing.
     */
    val clock: () -> Long = { System.currentTimeMillis() }
    /**
     * A SupervisorJob keeps a failing watchdog or deadline coroutine from cancelling the command
     * loop or the other coroutines.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Because the capacity is unlimited, trySend in post fails only once the channel is closed.
     * Commands run one at a time in FIFO order.
     */
    val commands = Channel<() -> Unit>(Channel.UNLIMITED)
    /**
     * Checked before queuing and again inside requestSource. Once it is set, finishStop goes on
     * into finishClose.
     */
    val released = AtomicBoolean()
    /**
     * Guards only the hand-off of pendingStop in finishClose.
     */
    val lock = Any()
    /**
     * While closing, beginStop chains new stop requests onto this future, and finishClose takes it
     * and fails it.
     */
    var pendingStop: CompletableFuture<Unit>? = null
    val _state = MutableStateFlow(VideoSessionSnapshot())
    override val state: MutableStateFlow<VideoSessionSnapshot> = _state
    /**
     * Bumped once per switch that gets past the no-op check. The new value becomes the snapshot
     * generation.
     */
    var switchCounter = 0L
    /**
     * Bumped only when a switch reaches activation. For example, if switch 1 fails while opening
     * and switch 2 activates, switchCounter is 2 and inputGeneration is 1.
     */
    var inputGeneration = 0L
    @Volatile
    var pendingSwitch: PendingSwitch? = null
    @Volatile
    var runningSource: RunningSource? = null
    var processor: VideoProcessor? = null
    /**
     * Non-null while a stop is running. requestSource answers BUSY, and beginStop joins the
     * running stop.
     */
    var stopFuture: CompletableFuture<Unit>? = null
    @Volatile
    var keepStopping = false
    /**
     * Set once the release path of finishClose starts, which makes finishClose and beginStop
     * return early.
     */
    var closing = false
    var cleanupRequested = false
    /**
     * Any true value makes requestSource reject with BUSY.
     */
    var switchBlocked = false
    /**
     * Every created source is added before it opens, so a stop still stops and releases it even if
     * the open never finished. Insertion order is kept.
     */
    val openedSources = LinkedHashSet<CacheKey>()
    /**
     * Identity maps give each CacheKey instance its own task, even when two keys are equal.
     */
    val stopTasks = IdentityHashMap<CacheKey, CompletableFuture<*>>()
    val releaseTasks = IdentityHashMap<CacheKey, CompletableFuture<*>>()
    val pendingCloses = IdentityHashMap<CacheKey, CompletableFuture<*>>()
    /**
     * Collects the switches that asked for an output reconfiguration.
     */
    val pendingSwitches = LinkedHashSet<PendingSwitch>()
    /**
     * Disconnect reports of the running source that arrived during a switch, read once it settles.
     */
    val sourceErrors = IdentityHashMap<CacheKey, String>()

    /**
     * The loop suspends between commands and runs each one to completion before taking the next,
     * so commands see each other's field writes in order; a command that throws sets ERROR and the
     * loop goes on (PendingActionLoop).
     */
    init {
        scope.launch {
            PendingActionLoop(this@DefaultVideoSession).run(this)
        }
        // Pipeline errors reach this session on its command loop: they fail the switch or the
        // running input they concern.
        pipeline.onError = { token, error ->
            post {
                val pending = pendingSwitch
                if (pending != null && (token == null || pending.token == token)) {
                    failSwitch(pending, error)
                } else if (token == null || runningSource?.token == token) {
                    failSession(error)
                }
            }
        }
    }

    /**
     * Completes a stop. The deadline is cancelled first so a late timeout cannot overwrite a
     * normal result, and runningSource and stopFuture are cleared so new requests get past the
     * stop check. On error the snapshot gets state ERROR, the unwrapped message and cleanupPending
     * set to true, which keeps requestSource answering BUSY.
     */
    fun finishStop(
        error: Throwable?,
        result: CompletableFuture<Unit>,
        releaseAfterStop: Ref.BooleanRef,
        deadline: Job
    ) {
        deadline.cancel()
        runningSource = null
        stopFuture = null
        val current = _state.value
        val nextState = if (error == null) VideoSessionState.STOPPED else VideoSessionState.ERROR
        val message = error?.let { unwrap(it).message }
        _state.value = current.copy(
            state = nextState,
            activeSource = null,
            lastError = message,
            cleanupPending = error != null
        )
        if (error == null) {
            result.complete(Unit)
        } else {
            result.completeExceptionally(unwrap(error))
        }
        // Only a released session continues into finishClose, passing whether release was
        // requested during the stop steps.
        if (released.get()) {
            finishClose(error, releaseAfterStop.element)
        }
    }

    /**
     * A released session fails at once without queuing. Otherwise execute is handed to a
     * QueuedCommand with the result. If the channel refuses the command, the result fails with
     * RELEASED.
     */
    fun enqueue(
        execute: () -> CompletableFuture<*>,
        control: Boolean = false
    ): CompletableFuture<Any?> {
        if (released.get()) {
            return failedFuture(VideoFailureReason.RELEASED, "会话已释放")
        }
        val result = CompletableFuture<Any?>()
        // A session released meanwhile refuses all but control commands when the command runs.
        val command = {
            if (released.get() && !control) {
                result.completeExceptionally(sessionError(VideoFailureReason.RELEASED, "会话已释放"))
            } else {
                chainCompletion(safeInvoke(execute), result)
            }
            Unit
        }
        if (!post(command)) {
            result.completeExceptionally(
                sessionError(VideoFailureReason.RELEASED, "会话控制已关闭")
            )
        }
        return result
    }

    /**
     * Checks run in a fixed order: released, stop or cleanup in progress, a switch already in
     * flight, output negotiation without a current output, and an identical running source. Only
     * then is a new source created.
     */
    fun requestSource(
        source: VideoSource,
        request: FrameFormat,
        result: CompletableFuture<Any?>,
        processorChange: ProcessorChange? = null,
        output: FrameSpec? = null
    ) {
        if (released.get()) {
            result.completeExceptionally(sessionError(VideoFailureReason.RELEASED, "会话已释放"))
            return
        }
        if (stopFuture != null || switchBlocked || _state.value.cleanupPending) {
            result.completeExceptionally(
                sessionError(VideoFailureReason.BUSY, "资源清理或配置尚未完成")
            )
            return
        }
        // Flags are combined with OR. For example, a request with textureRequired false and a
        // processor whose requiresTexture() returns true yields textureRequired true, and this
        // effective request is what gets compared with the pending and running ones.
        val targetProcessor = processorChange?.replacement ?: processor
        val effectiveRequest = request.copy(
            textureRequired = request.textureRequired ||
                targetProcessor != null && targetProcessor.requiresTexture(),
            scalingRequired = request.scalingRequired ||
                targetProcessor != null && targetProcessor.requiresScaling(request.width, request.height)
        )
        // A caller repeating the in-flight request is chained to the same result. Any other
        // request is refused while a switch is in flight.
        val pending = pendingSwitch
        if (pending != null) {
            // 相同的切换请求复用正在进行的结果
            if (pending.source.source() == source && pending.request == effectiveRequest &&
                pending.output == output
            ) {
                chainCompletion(pending.result, result)
                return
            }
            result.completeExceptionally(sessionError(VideoFailureReason.BUSY, "正在切换输入源"))
            return
        }
        // A new output is accepted only when the pipeline already has an output that can be
        // recorded as previousOutput.
        val currentOutput = pipeline.snapshot().outputConfig
        if (output != null && currentOutput == null) {
            result.completeExceptionally(
                sessionError(
                    VideoFailureReason.UNSUPPORTED,
                    "共同协商前须有可恢复的输出配置"
                )
            )
            return
        }
        // No-op path: same source(), same effective request, no processor change, and output
        // absent or equal to the current one. The result completes at once with the current
        // generation, and no new generation is used.
        val running = runningSource
        if (running != null && processorChange == null && running.source.source() == source &&
            running.request == effectiveRequest && (output == null || output == currentOutput)
        ) {
            result.complete(VideoSourceSelection(source, _state.value.operationId, clock()))
            return
        }
        // A factory exception fails only the result. No state, counter or openedSources entry has
        // changed yet.
        val created = try {
            sourceFactory.create(source)
        } catch (error: Throwable) {
            result.completeExceptionally(error)
            return
        }
        openedSources.add(created)
        val id = switchCounter + 1L
        switchCounter = id
        val switch = PendingSwitch(
            id,
            created,
            effectiveRequest,
            result,
            processorChange = processorChange,
            output = output,
            previousOutput = currentOutput
        )
        pendingSwitch = switch
        // The state is STARTING when nothing is running and SWITCHING otherwise. Fields left by an
        // earlier failure are cleared.
        _state.value = _state.value.copy(
            state = if (runningSource == null) VideoSessionState.STARTING else VideoSessionState.SWITCHING,
            activeSource = source,
            operationId = id,
            lastError = null,
            lastFailureReason = null,
            failedSource = null
        )
        // Registered before any asynchronous step starts, so the handler sees every way the result
        // can complete.
        result.whenComplete(SwitchHandlers(result, this, switch))
        val sharedKey = created.sharedKey()
        // When both sources share a key, the old one must stop first. stopOldSource marks the
        // switch as committed, so a later failure takes the session-level path in failSwitch.
        if (sharedKey != null && runningSource?.source?.sharedKey() == sharedKey) {
            // 共享键相同：先停旧源再继续
            stopOldSource(switch, SwitchActions(this, switch, 0))
            return
        }
        // Armed before prepare() so that a hanging prepare fails the switch with OPEN_FAILED.
        armTimeout(switch, timeouts.prepareMs, VideoFailureReason.OPEN_FAILED, "输入源准备超时")
        // A synchronous throw becomes a failed future, so every failure goes through bind.
        val opened: CompletableFuture<*> = try {
            created.prepare(effectiveRequest)
        } catch (error: Throwable) {
            Futures.failed<Any?>(error)
        }
        bind(switch, opened, SourceOpenHandler(switch, this, false))
    }

    /**
     * Records the reason and the failing input on the snapshot, then stops with keep set to true.
     * The generation is read before the stop so that FailureCompletion receives the generation
     * from before the stop began.
     */
    fun failSession(
        error: Throwable,
        input: VideoSource? = runningSource?.source?.source() ?: pendingSwitch?.source?.source()
    ) {
        val reason = (unwrap(error) as? VideoSessionException)?.reason
        val generation = _state.value.operationId
        _state.value = _state.value.copy(lastFailureReason = reason, failedSource = input)
        val result = CompletableFuture<Unit>()
        beginStop(result, true)
        // Once stopped, the snapshot shows the failure, unless a newer operation took over.
        result.whenComplete { _, _ ->
            post {
                if (_state.value.operationId == generation) {
                    _state.value = _state.value.copy(
                        state = VideoSessionState.ERROR,
                        lastError = unwrap(error).message,
                        lastFailureReason = reason,
                        failedSource = input
                    )
                }
            }
        }
    }

    /**
     * Each future passes through handle with an ErrorCapture before allOf. ErrorCombiner then
     * reads the handled outcomes, so the combined result reflects every input, not only allOf's
     * own completion.
     */
    fun combineAll(vararg futures: CompletableFuture<*>): CompletableFuture<*> {
        val outcomes = ArrayList<CompletableFuture<*>>(futures.size)
        for (future in futures) {
            outcomes.add(future.handle { _, error -> error })
        }
        val all = CompletableFuture.allOf(*outcomes.toTypedArray())
        return all.thenApply {
            val error = outcomes.fold(null as Throwable?) { first, outcome -> mergeErrors(first, outcome.join() as Throwable?) }
            if (error != null) throw CompletionException(error)
        }
    }

    /**
     * Every asynchronous step of a switch completes through a SwitchHandlers tied to that switch.
     */
    fun bind(switch: PendingSwitch, future: CompletableFuture<*>, onSuccess: (Any?) -> Unit) {
        val handler = SwitchHandlers(this, switch, onSuccess, 2)
        future.whenComplete(handler)
    }

    /**
     * If a close is under way, the result joins pendingStop. If a stop is running, the result
     * joins it. Otherwise any pending switch is cancelled first: pendingSwitch is cleared so its
     * later failSwitch calls drop out on the identity check, and both of its results fail with
     * CANCELLED.
     */
    fun beginStop(result: CompletableFuture<Unit>, keep: Boolean) {
        if (closing) {
            pendingStop?.let { chainCompletion(it, result) }
            return
        }
        val current = stopFuture
        if (current != null) {
            if (!keep) keepStopping = false
            chainCompletion(current, result)
            return
        }
        val pending = pendingSwitch
        if (pending != null) {
            pendingSwitch = null
            pending.watchdog?.cancel()
            val error = sessionError(VideoFailureReason.CANCELLED, "停止取消了切换操作")
            pending.result.completeExceptionally(error)
            pending.linkedResult?.completeExceptionally(error)
        }
        stopFuture = result
        keepStopping = keep
        _state.value = _state.value.copy(state = VideoSessionState.STOPPING, activeSource = null)
        // A copy of the list, so sources created after this point are not touched by this stop.
        val sources = openedSources.toList()
        // The first chain runs a session step and then stops the sources. The second waits for it,
        // releases, cleans up, and then runs a second release step. The two Ref objects are shared
        // between these steps and StopCompletion.
        val stopped = runStopSteps(
            { scheduler.drain() },
            { combineAll(*sources.map { stopSource(it) }.toTypedArray()) }
        )
        val releaseRequested = Ref.BooleanRef()
        val timedOut = Ref.BooleanRef()
        val finished = runStopSteps(
            { stopped },
            {
                releaseRequested.element = released.get()
                combineAll(*sources.map { releaseSource(it) }.toTypedArray())
            },
            StopCleanupStep(this, 2),
            // A release asked for while the sources were stopping goes on into finishClose.
            { releaseRequested.element = releaseRequested.element || released.get() }
        )
        // Fails the result after stopMs if it is still open. completeExceptionally has no effect
        // on a future that is already done, and finishStop cancels this job.
        val deadline = scope.launch {
            delay(timeouts.stopMs)
            result.completeExceptionally(
                sessionError(VideoFailureReason.STOP_TIMEOUT, "输入源尚未确认退出")
            )
        }
        finished.whenComplete { _, error -> post { finishStop(error, result, releaseRequested, deadline) } }
    }

    /**
     * Steps run strictly one after another, each starting only when the previous future settles.
     * StopErrorResult reads the shared failure after the last step.
     */
    fun runStopSteps(vararg steps: () -> Any?): CompletableFuture<*> {
        val failure = Ref.ObjectRef<Throwable?>()
        var chain: CompletableFuture<*> = CompletableFuture.completedFuture(Unit)
        // 每一步都执行，错误先收集，全部结束后再统一处理
        for (step in steps) {
            val next = chain.handle { _, _ -> Unit }.thenCompose {
                safeInvoke { step() as? CompletableFuture<*> ?: CompletableFuture.completedFuture(Unit) }
            }
            chain = next.handle { _, error ->
                if (error != null) failure.element = mergeErrors(failure.element, error)
            }
        }
        return chain.thenApply { failure.element?.let { throw CompletionException(it) } }
    }

    /**
     * Reconfigures only when an output was given and differs from the previous one. For example,
     * an output equal to previousOutput skips configureOutput and goes straight to
     * startProcessing.
     */
    fun applyOutput(switch: PendingSwitch) {
        val output = switch.output
        if (output != null && output != switch.previousOutput) {
            pendingSwitches.add(switch)
            val future: CompletableFuture<*> = try {
                pipeline.configureOutput(output)
            } catch (error: Throwable) {
                Futures.failed<Any?>(error)
            }
            switch.outputFuture = future
            bind(switch, future, OutputConfigHandler(this, switch))
            return
        }
        startProcessing(switch, true)
    }

    /**
     * Reads the volatile fields directly instead of going through the queue. Pending diagnostics
     * are left out when the pending source is the same instance as the running one, so one source
     * is not reported twice.
     */
    override fun diagnostics(): VideoRuntimeDiagnostics {
        val running = runningSource
        val pending = pendingSwitch
        val snapshot = pipeline.snapshot()
        val current = state.value
        val output = snapshot.outputConfig
        val runningDiagnostics = running?.let { readDiagnostics(it.source, it.info) }
        val pendingDiagnostics = pending
            ?.takeIf { it.source !== running?.source }
            ?.let { readDiagnostics(it.source, it.info) }
        val glDiagnostics = VideoGlDiagnostics(
            snapshot.contextCreations,
            snapshot.sourceFrames,
            snapshot.outputFrames,
            snapshot.repeatedFrames,
            snapshot.heldFrames,
            snapshot.droppedFrames,
            snapshot.resourceGeneration,
            snapshot.queueDepth,
            snapshot.queueCapacity,
            snapshot.processWallTime,
            snapshot.outputWallTime,
            snapshot.lastError,
            snapshot.retainedRenderTargets,
            snapshot.retainedRenderTargetBytes,
            snapshot.previewFrames,
            snapshot.statisticsId,
            snapshot.exactFrames
        )
        return VideoRuntimeDiagnostics(current, output, runningDiagnostics, pendingDiagnostics, glDiagnostics)
    }

    /**
     * The identity guard discards calls for a switch that is no longer pending. Before commit the
     * running source is untouched, so the state falls back to RUNNING if there is one and to ERROR
     * otherwise. cleanupPending is set to true while the two switch actions run.
     */
    fun failSwitch(switch: PendingSwitch, error: Throwable) {
        if (pendingSwitch !== switch) return
        pendingSwitch = null
        switch.watchdog?.cancel()
        switch.result.completeExceptionally(unwrap(error))
        switch.linkedResult?.completeExceptionally(unwrap(error))
        if (!switch.commitCommenced) {
            _state.value = _state.value.copy(
                state = if (runningSource == null) VideoSessionState.ERROR
                else VideoSessionState.RUNNING,
                activeSource = runningSource?.source?.source(),
                lastError = unwrap(error).message,
                cleanupPending = true,
                lastFailureReason = (unwrap(error) as? VideoSessionException)?.reason,
                failedSource = switch.source.source()
            )
            val cleanup = runStopSteps(SwitchActions(this, switch, 1), SwitchActions(this, switch, 2))
            cleanup.whenComplete(SwitchHandlers(this, switch, error, 1))
            return
        }
        // After commit, a switch without a processor change fails the whole session. With a
        // change, the session stops and ProcessorRestoreHandler receives the change and the error.
        val change = switch.processorChange
        if (change == null) {
            failSession(error, switch.source.source())
            return
        }
        val stop = CompletableFuture<Unit>()
        beginStop(stop, true)
        stop.whenComplete(ProcessorRestoreHandler(this, change, error, 1))
    }

    /**
     * The closing flag prevents a second run. With release requested, the pipeline is released and
     * ReleaseCompletion gets the stop error. Otherwise pendingStop is taken under the lock and
     * failed with the stop error, or with STOP_TIMEOUT when there was none.
     */
    fun finishClose(error: Throwable?, releaseAfterStop: Boolean) {
        if (closing) return
        if (releaseAfterStop) {
            closing = true
            cleanupRequested = true
            val pipelineCleanup: CompletableFuture<*> = try {
                pipeline.release()
            } catch (releaseError: Throwable) {
                Futures.failed<Any?>(releaseError)
            }
            // Once the pipeline is gone, the waiting stop gets the stop error (or the release error)
            // and the command loop ends.
            pipelineCleanup.whenComplete { _, releaseError ->
                val future: CompletableFuture<Unit>?
                synchronized(lock) {
                    future = pendingStop
                    pendingStop = null
                }
                val failure = mergeErrors(error, releaseError)
                if (failure == null) future?.complete(Unit) else future?.completeExceptionally(failure)
                commands.close()
                scope.cancel()
            }
            return
        }
        val future: CompletableFuture<Unit>?
        synchronized(lock) {
            future = pendingStop
            pendingStop = null
        }
        future?.completeExceptionally(
            error ?: sessionError(VideoFailureReason.STOP_TIMEOUT, "输入源尚未确认退出")
        )
    }

    /**
     * The completion of source is forwarded to target through a CompletionForwarder.
     */
    fun chainCompletion(source: CompletableFuture<*>, target: CompletableFuture<*>) {
        @Suppress("UNCHECKED_CAST")
        source.whenComplete { value, error ->
            if (error != null) target.completeExceptionally(unwrap(error)) else (target as CompletableFuture<Any?>).complete(value)
        }
    }

    fun post(command: () -> Unit): Boolean = commands.trySend(command).isSuccess

    /** Installs the frame processor (the beauty stage) on the pipeline; null removes it. */
    fun setProcessor(processor: VideoProcessor?): CompletableFuture<Unit> =
        enqueue({
            pipeline.setProcessor(processor).thenCompose {
                val applied = CompletableFuture<Unit>()
                if (!post { this.processor = processor; applied.complete(Unit) }) applied.complete(Unit)
                applied
            }
        }).thenApply { }

    /** Reconfigures the pipeline's output (size, fps, mirror) on the command loop. */
    fun applyOutputConfig(output: FrameSpec): CompletableFuture<Unit> =
        enqueue({ pipeline.configureOutput(output) }).thenApply { }

    /**
     * info must have been set before this point, or requireNotNull throws. The token combines the
     * source id, the next input generation and a counter from TokenSequence. For example,
     * inputGeneration 4 gives a token with generation 5. The first-frame watchdog replaces the
     * previous one.
     */
    fun startProcessing(switch: PendingSwitch, reregisterSource: Boolean) {
        val info = requireNotNull(switch.info)
        val sourceId = switch.source.source().id
        val generation = 1L + inputGeneration
        inputGeneration = generation
        val token = VideoInputToken(sourceId, generation, tokenCounter.incrementAndGet())
        switch.token = token
        _state.value = _state.value.copy(sourceEpoch = generation)
        armTimeout(
            switch,
            timeouts.firstFrameMs,
            VideoFailureReason.FIRST_FRAME_TIMEOUT,
            "输入源首个有效处理帧超时"
        )
        val activation: CompletableFuture<*> = try {
            pipeline.activate(token, info)
        } catch (error: Throwable) {
            Futures.failed<Any?>(error)
        }
        bind(switch, activation, ActivationHandler(reregisterSource, this, switch, token, info))
    }

    /**
     * An in-flight or successful release is reused. One that completed exceptionally is retried:
     * release() is called again and the map entry is replaced.
     */
    fun releaseSource(source: CacheKey): CompletableFuture<*> {
        synchronized(releaseTasks) {
            // 复用尚未失败的释放任务
            val existing = releaseTasks[source]
            if (existing != null && !existing.isCompletedExceptionally) {
                return existing
            }
            val future: CompletableFuture<*> = try {
                source.release()
            } catch (error: Throwable) {
                CompletableFuture<Any?>().also { it.completeExceptionally(error) }
            }
            releaseTasks[source] = future
            // A failed release is kept among the source errors for diagnostics.
            future.whenComplete { _, error ->
                if (error != null) synchronized(sourceErrors) { sourceErrors[source] = unwrap(error).message ?: error.javaClass.simpleName }
            }
            return future
        }
    }

    /**
     * The switch is marked committed before any work, and the timeout is re-armed with stopMs.
     * Detaching and draining start together and are combined, and previous is captured now for the
     * handler.
     */
    fun stopOldSource(switch: PendingSwitch, then: () -> Any?) {
        switch.commitCommenced = true
        armTimeout(switch, timeouts.stopMs, VideoFailureReason.STOP_TIMEOUT, "旧源停止超时")
        val previous = runningSource
        val pipelineStop: CompletableFuture<*> = try {
            pipeline.detachInput()
        } catch (error: Throwable) {
            Futures.failed<Any?>(error)
        }
        val schedulerStop: CompletableFuture<*> = try {
            scheduler.drain()
        } catch (error: Throwable) {
            Futures.failed<Any?>(error)
        }
        bind(
            switch,
            combineAll(pipelineStop, schedulerStop),
            OldSourceStopHandler(this, switch, previous, then, 0)
        )
    }

    /**
     * The same reuse rule as releaseSource, but no completion callback is attached.
     */
    fun stopSource(source: CacheKey): CompletableFuture<*> {
        synchronized(stopTasks) {
            // 复用尚未失败的停止任务
            val existing = stopTasks[source]
            if (existing != null && !existing.isCompletedExceptionally) {
                return existing
            }
            val future: CompletableFuture<*> = try {
                source.stop()
            } catch (error: Throwable) {
                CompletableFuture<Any?>().also { it.completeExceptionally(error) }
            }
            stopTasks[source] = future
            return future
        }
    }

    /**
     * Replaces any earlier watchdog for the switch. When the timer fires it posts onto the queue,
     * so failSwitch runs on the command loop, where the identity check drops a switch that is no
     * longer pending.
     */
    fun armTimeout(
        switch: PendingSwitch,
        timeoutMs: Long,
        reason: VideoFailureReason,
        message: String
    ) {
        switch.watchdog?.cancel()
        switch.watchdog = scope.launch {
            delay(timeoutMs)
            post(SwitchTimeoutTask(this@DefaultVideoSession, switch, reason, message))
        }
    }

    /**
     * commitCommenced flips once the old source starts stopping. token is set by startProcessing,
     * and info must be set before startProcessing runs.
     */
    class PendingSwitch(
        val id: Long,
        val source: CacheKey,
        val request: FrameFormat,
        val result: CompletableFuture<Any?>,
        val linkedResult: CompletableFuture<Any?>? = null,
        val processorChange: ProcessorChange? = null,
        val output: FrameSpec? = null,
        val previousOutput: FrameSpec? = null
    ) {
        var commitCommenced = false
        var watchdog: Job? = null
        @Volatile
        var info: VideoSourceInfo? = null
        @Volatile
        var token: VideoInputToken? = null
        var outputFuture: CompletableFuture<*>? = null
        var activationFuture: CompletableFuture<*>? = null
    }

    companion object {
        /** Sequence part of the input tokens, shared by all sessions. */
        val tokenCounter = AtomicLong()

        /** Cameras share one camera device and USB inputs one USB link: the old input stops first. */
        fun CacheKey.sharedKey(): Any? = when (source()) {
            is VideoSource.Camera2Source -> VideoSource.Camera2Source::class
            is VideoSource.UsbSource -> VideoSource.UsbSource::class
            else -> null
        }

        /**
         * A synchronous throw from block becomes a failed future.
         */
        fun safeInvoke(block: () -> CompletableFuture<*>): CompletableFuture<*> =
            try {
                block()
            } catch (error: Throwable) {
                Futures.failed<Any?>(error)
            }

        /**
         * If reading diagnostics throws, the entry carries the source id and the error message.
         * Fields the source left null are then filled from info.
         */
        fun readDiagnostics(source: CacheKey, info: VideoSourceInfo?): VideoSourceDiagnostics {
            val diagnostics = runCatching { source.diagnostics() }.getOrElse { error ->
                VideoSourceDiagnostics(
                    sourceId = source.source().id,
                    lastError = "诊断读取失败：${error.message}"
                )
            }
            // 诊断中缺少的字段用输入源信息补齐
            return diagnostics.copy(
                width = diagnostics.width ?: info?.width,
                height = diagnostics.height ?: info?.height,
                inputMode = diagnostics.inputMode ?: info?.inputMode,
                timeDomain = diagnostics.timeDomain ?: info?.timeDomain,
                textureTarget = diagnostics.textureTarget ?: info?.let {
                    // GL_TEXTURE_EXTERNAL_OES / GL_TEXTURE_2D
                    if (it.inputMode == VideoInputMode.SURFACE) 36197 else 3553
                }
            )
        }

        fun failedFuture(reason: VideoFailureReason, message: String): CompletableFuture<Any?> {
            val future = CompletableFuture<Any?>()
            future.completeExceptionally(sessionError(reason, message))
            return future
        }

        /**
         * Both errors are unwrapped first. If first is null, second is returned as it is. The same
         * instance is never added to itself, since addSuppressed rejects self-suppression.
         */
        fun mergeErrors(first: Throwable?, second: Throwable?): Throwable? {
            val primary = first?.let { unwrap(it) }
            val secondary = second?.let { unwrap(it) }
            if (primary == null) {
                return secondary
            }
            if (secondary != null && secondary !== primary) {
                primary.addSuppressed(secondary)
            }
            return primary
        }

        fun sessionError(reason: VideoFailureReason, message: String): VideoSessionException =
            VideoSessionException(reason, message)

        /**
         * Peels nested CompletionException layers recursively. A CompletionException without a
         * cause is returned unchanged.
         */
        fun unwrap(error: Throwable): Throwable = when {
            error is CompletionException && error.cause != null -> unwrap(error.cause!!)
            else -> error
        }
    }
}
