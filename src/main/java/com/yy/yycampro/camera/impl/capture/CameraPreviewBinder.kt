/*
 * Coordinates binding a camera preview view to a renderer, ordering every config change, rebind,
 * frame commit and release through chained futures. Public entry points take the shared lock to
 * swap currentBinding or the config/release chain, then hand the work to the main-thread scheduler
 * through runOnPreviewThread. rebind builds a PreviewSession, and applyFrame samples the renderer,
 * gives the session a new id when its Surface changes, and calls scheduleCommit. Each commit
 * future carries a growing sequence number that attachOutput compares with lastCommitted. Frame
 * capture requests are tied to a session id, so a surface change or a rebind cancels them.
 */
package com.yy.yycampro.camera.impl.capture

import android.graphics.Bitmap
import android.view.Surface
import com.yy.yycampro.camera.api.CameraFrameCaptureStatus
import com.yy.yycampro.video.api.VideoScaleMode
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.internal.Ref
import unnamed.CameraCaptureConfig
import unnamed.CameraFrameCaptureOptions
import unnamed.CameraFrameCaptureResult
import unnamed.CaptureScheduler
import unnamed.CaptureSurfaceSink
import unnamed.FrameCaptureCallback
import unnamed.VideoPreviewTarget
import unnamed.PreviewSurfaceHost
import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import unnamed.closeSafely

// 在主线程上按提交顺序协调预览绑定、窗口代次、采样与释放
class CameraPreviewBinder(
    // The session whose pipeline draws the preview.
    val host: () -> DefaultVideoSession?,
    val stateListener: (CameraPreviewSnapshot) -> Unit,
    // Identity of the frame now shown, or null.
    val frameSource: () -> Any?
) {
    /**
     * runOnPreviewThread invokes tasks directly when this scheduler reports isRunning() and
     * enqueues them otherwise.
     */
    val mainThreadQueue: CaptureScheduler = MainThreadScheduler()
    internal val rendererFactory: (CameraPreviewView) -> PreviewSurfaceHost = ::PreviewSurfaceAdapter
    val bitmapRecycler: CaptureSurfaceSink = PixelCopier()
    val outputFactory: (Surface) -> PreviewWindow = ::PreviewWindow

    /**
     * Guards released, releaseFuture, chainTail, activeBindings, binding close futures and
     * currentBinding swaps; pendingOutputs is guarded by its own monitor instead.
     */
    val lock = Any()
    /**
     * Captures still waiting for completion; complete removes entries, which is why
     * cancelAllCaptures iterates a copy.
     */
    val activeCaptures = LinkedHashSet<FrameCaptureRequest>()
    /**
     * Output windows waiting for a commit, each mapped to that commit's sequence number, in
     * insertion order.
     */
    val pendingOutputs = LinkedHashMap<PreviewWindow, Long>()

    /**
     * Passed to the renderer in applyFrame for both updateConfig and sample.
     */
    @JvmField var displayConfig: CameraCaptureConfig = CameraCaptureConfig()

    /**
     * Set once per release attempt; while it has not failed, later release calls join it, and once
     * it has failed, release can start again.
     */
    var releaseFuture: CompletableFuture<Unit>? = null
    /**
     * Tail of the config/release chain: each applyConfig or release waits on the previous tail, so
     * updates run in call order.
     */
    var chainTail: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    // 当前已登记的绑定，提交完成后统一通知
    val activeBindings = LinkedHashSet<PreviewBinding>()

    var activeSession: PreviewSession? = null
    /**
     * Tail of the commit chain used by scheduleCommit; it is read and replaced outside the lock.
     */
    var previousCommit: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    /**
     * The binding targeted by the latest intent; rebind compares against it to drop bind actions
     * that have been superseded.
     */
    @Volatile
    var currentBinding: PreviewBinding? = null

    @Volatile
    var released = false

    /**
     * Last sampled renderer state, passed to stateListener; reset to EMPTY on rebind and read by
     * FrameCaptureTask.
     */
    @Volatile
    var lastState = CameraPreviewSnapshot.EMPTY

    @Volatile
    var videoEnabled = true
    var mirrorEnabled = false
    /**
     * Source of session ids; it only grows, so an id stored before a surface change or rebind no
     * longer matches afterwards.
     */
    @JvmField var sessionSeq: Long = 0
    /**
     * Counter for SequencedFuture; the first commit gets sequence 1.
     */
    var frameSeq = 0L
    /**
     * attachOutput treats an output whose sequence is at or below this value as already committed.
     */
    var lastCommitted = 0L
    /**
     * True only while applyFrame is inside its try block; the finally resets it even if the
     * renderer throws.
     */
    var rendering = false

    companion object {
        @JvmField
        val sequenceCounter = AtomicLong()

        // 注册过程中同步触发的回调需重新投递到主线程
        @JvmStatic
        fun postWhenReady(
            ready: Ref.BooleanRef,
            binder: CameraPreviewBinder,
            action: Function0<*>
        ) {
            // ready is true while the listener is still being registered, so the action is posted
            // as a new task instead of running inside registration; a refused post is only logged.
            if (ready.element) {
                if (binder.mainThreadQueue.runSafely { action() }) {
                    return
                }
                CameraLog.warn(CameraLog.Category.CAPTURE, "CameraPreviewBinder", "主线程拒绝窗口注册回调")
                return
            }
            // Once registration is over, the action goes through runOnPreviewThread, which may run
            // it inline.
            binder.runOnPreviewThread(action) { error ->
                CameraLog.warn(CameraLog.Category.CAPTURE, "CameraPreviewBinder", "窗口回调未投递：${error.message}")
            }
        }
    }

    /**
     * Makes a new binding current under the lock before any work runs, so an older pending bind
     * sees that it has been replaced. The bind itself runs later on the preview thread, and a
     * refused task goes to BindErrorHandler. Throws if release has begun.
     */
    fun bindPreview(view: CameraPreviewView?): PreviewBinding {
        val binding: PreviewBinding
        synchronized(lock) {
            if (released) throw IllegalStateException("预览绑定已经释放")
            // Bumped on every change of currentBinding: here, in release and in
            // PreviewBinding.release.
            sequenceCounter.incrementAndGet()
            binding = PreviewBinding(view)
            currentBinding = binding
        }
        runOnPreviewThread({ rebind(binding, null) }) { error ->
            binding.readyFuture.completeExceptionally(error)
            releaseBinding(binding)
        }
        return binding
    }

    /**
     * Completes every pending capture as CANCELLED.
     */
    fun cancelAllCaptures() {
        for (request in activeCaptures.toList()) {
            request.complete(CameraFrameCaptureStatus.CANCELLED, null)
        }
    }

    /**
     * Returns 0 when the capture has started, with the result arriving later through callback. A
     * timeout outside 1..10000 ms, such as 0 or 20000, is answered at once with REQUEST_FAILED
     * through deliver, and the call returns -4. A timeout of 500 ms proceeds and returns 0.
     */
    fun requestCapture(
        binding: PreviewBinding?,
        options: CameraFrameCaptureOptions,
        callback: FrameCaptureCallback
    ): Int {
        val timeout = options.timeoutMs
        val supported = timeout in 1L..10000L
        if (supported) {
            // If the scheduler rejects the task, the same callback receives the error.
            runOnPreviewThread(FrameCaptureAction(this, binding, callback, options)) {
                deliver(callback, CameraFrameCaptureResult(CameraFrameCaptureStatus.REQUEST_FAILED, null, null))
            }
            return 0
        }
        deliver(
            callback,
            CameraFrameCaptureResult(
                if (supported) CameraFrameCaptureStatus.UNSUPPORTED else CameraFrameCaptureStatus.REQUEST_FAILED,
                null,
                null
            )
        )
        return if (supported) -3 else -4
    }

    // 登记活跃绑定，并在给定提交完成后继续处理其关闭
    fun trackBinding(binding: PreviewBinding, future: CompletableFuture<Unit>) {
        val closeFuture: CompletableFuture<Unit>
        synchronized(lock) {
            // A binding already closed by releaseBinding is not added again.
            if (binding.closed) return
            activeBindings.add(binding)
            closeFuture = binding.closeFuture
        }
        // When future finishes, normally or not, a binding that is no longer current is closed.
        future.whenComplete { _, _ ->
            if (currentBinding !== binding && !closeFuture.isDone) releaseBinding(binding)
        }
    }

    /**
     * Queues the config change behind every earlier applyConfig and release by swapping chainTail;
     * ConfigUpdateAction then completes future. Once release has begun, this returns a future that
     * has already failed.
     */
    fun applyConfig(
        config: CameraCaptureConfig,
        videoEnabled: Boolean,
        mirror: Boolean
    ): CompletableFuture<Any?> {
        val future = CompletableFuture<Unit>()
        val previous: CompletableFuture<Unit>
        synchronized(lock) {
            if (released) {
                val error = IllegalStateException("预览绑定已经释放")
                val failed = CompletableFuture<Any?>()
                failed.completeExceptionally(error)
                return failed
            }
            previous = chainTail
            chainTail = future
        }
        // handle runs on both normal and exceptional completion, so a failed earlier step does not
        // stall the chain.
        val queued = previous.handle { _, _ -> Unit }
        queued.whenComplete { _, _ ->
            runOnPreviewThread({
                displayConfig = config
                this.videoEnabled = videoEnabled
                mirrorEnabled = mirror
                val session = activeSession
                val applied = if (session != null) applyFrame(session) else CompletableFuture.completedFuture(Unit)
                applied.whenComplete { _, _ -> future.complete(Unit) }
            }) { error -> future.completeExceptionally(error) }
        }
        // The result is mapped asynchronously, so caller continuations do not run on the thread
        // that completes future.
        return future.thenApplyAsync { it }
    }

    /**
     * Marks the binding closed, removes it from commit notification and completes its close
     * future. A close future that had failed is replaced first, so waiters on the new one see
     * normal completion. Completion happens outside the lock, so dependent callbacks do not run
     * while holding it.
     */
    fun releaseBinding(binding: PreviewBinding) {
        val closeFuture: CompletableFuture<Unit>
        synchronized(lock) {
            activeBindings.remove(binding)
            binding.closed = true
            if (binding.closeFuture.isCompletedExceptionally) {
                binding.closeFuture = CompletableFuture()
            }
            closeFuture = binding.closeFuture
        }
        closeFuture.complete(Unit)
    }

    /**
     * True only when the session is active, still belongs to the current binding, and its id
     * equals sessionId.
     */
    fun isCurrentSession(session: PreviewSession, sessionId: Long): Boolean {
        return currentBinding === session.binding && matchesSession(session, sessionId)
    }

    // 按提交顺序串联渲染目标的提交，完成后通知当时已登记的绑定
    fun scheduleCommit(target: VideoPreviewTarget?, action: Function0<*>?): SequencedFuture {
        // Sequence numbers grow by one per commit; for example, the third call returns a future
        // with sequence 3.
        val future = SequencedFuture(++frameSeq)
        val previous = previousCommit
        previousCommit = future
        val snapshotBindings: List<PreviewBinding>
        // Bindings are copied now, so bindings tracked later are not notified by this commit.
        synchronized(lock) {
            snapshotBindings = activeBindings.toList()
        }
        val queued = previous.handle { _, _ -> Unit }
        // The target goes to the session's pipeline; thenCompose waits for it before the
        // completion handler runs.
        val rendered = queued.thenCompose {
            val pipeline = host()?.pipeline
            (pipeline?.setPreview(target) ?: CompletableFuture.completedFuture(Unit)).thenApply { action?.invoke() }
        }
        rendered.whenComplete { _, error ->
            synchronized(pendingOutputs) { if (future.sequence > lastCommitted) lastCommitted = future.sequence }
            if (error == null) future.complete(Unit) else future.completeExceptionally(error)
            for (binding in snapshotBindings) {
                if (currentBinding !== binding && binding.view != null) releaseBinding(binding)
            }
        }
        return future
    }

    /**
     * Runs on the preview thread. A binding that is no longer current fails its ready future with
     * a cancellation and is closed. Otherwise the old session is torn down, a target-less commit
     * covers its output and binding, and a new session is created. Errors from cleanup or
     * stateListener are collected, with the first as primary and later ones suppressed, and then
     * sent into the failure path.
     */
    fun rebind(binding: PreviewBinding, callback: (() -> Any?)?) {
        if (currentBinding !== binding) {
            binding.readyFuture.completeExceptionally(CancellationException("绑定已被后续意图替换"))
            releaseBinding(binding)
            return
        }
        val previous = activeSession
        previous?.output?.valid?.set(false)
        activeSession = null
        // Bumping the counter and cancelling captures ends every request made for the old session
        // as CANCELLED.
        sessionSeq += 1
        cancelAllCaptures()
        lastState = CameraPreviewSnapshot.EMPTY
        var error: Throwable? = null
        try {
            previous?.resource?.close()
        } catch (throwable: Throwable) {
            val first = error
            if (first == null) {
                error = throwable
            } else if (first !== throwable) {
                first.addSuppressed(throwable)
            }
        }
        try {
            stateListener(lastState)
        } catch (throwable: Throwable) {
            val first = error
            if (first == null) {
                error = throwable
            } else if (first !== throwable) {
                first.addSuppressed(throwable)
            }
        }
        // The old output waits for this commit through attachOutput, and the old binding is
        // processed once the commit completes.
        var commit = scheduleCommit(null, callback)
        val previousOutput = previous?.output
        if (previousOutput != null) attachOutput(previousOutput, commit)
        if (previous != null) trackBinding(previous.binding, commit)
        try {
            val pendingError = error
            // Rethrowing here sends cleanup errors down the same path as a failed session setup.
            if (pendingError != null) throw pendingError
            val view = binding.view
            val renderer = if (view != null) rendererFactory(view) else null
            val session = PreviewSession(binding, renderer)
            activeSession = session
            registerSurfaceListener(session)
            // With no renderer, the target-less commit is the bind result; otherwise the first
            // applyFrame commit is.
            val future: CompletableFuture<Unit> = if (renderer == null) commit else applyFrame(session)
            future.whenComplete { _, commitError ->
                if (commitError == null) binding.readyFuture.complete(Unit) else binding.readyFuture.completeExceptionally(commitError)
            }
            // A view-less binding is tracked against the future that settles its bind.
            if (binding.view == null) trackBinding(binding, future)
        } catch (throwable: Throwable) {
            // Only a session created for this binding is closed; activeSession is cleared either
            // way.
            var current = activeSession
            if (current == null || current.binding !== binding) {
                current = null
            }
            activeSession = null
            try {
                current?.resource?.close()
            } catch (closeError: Throwable) {
                val first = error
                if (first == null) {
                    error = closeError
                } else if (first !== closeError) {
                    first.addSuppressed(closeError)
                }
            }
            // A new commit is scheduled only when a session was closed, so its output waits on a
            // commit issued after the close.
            if (current != null) commit = scheduleCommit(null, callback)
            val currentOutput = current?.output
            if (currentOutput != null) attachOutput(currentOutput, commit)
            trackBinding(binding, commit)
            // The failure is reported only after the commit finishes.
            commit.whenComplete { _, _ -> binding.readyFuture.completeExceptionally(throwable) }
        }
    }

    /**
     * If the main thread refuses the task, it runs on the common async pool instead, so the
     * callback is still invoked.
     */
    fun deliver(callback: FrameCaptureCallback, result: CameraFrameCaptureResult) {
        val task = { callback.onResult(result) }
        if (!mainThreadQueue.runSafely(task)) {
            CompletableFuture.runAsync { task.invoke() }
        }
    }

    /**
     * When enqueueing is refused, the action does not run and onRejected receives an
     * IllegalStateException.
     */
    fun runOnPreviewThread(action: Function0<*>, onRejected: Function1<Throwable, *>) {
        val task = { try { action() } catch (error: Throwable) { onRejected(error) }; Unit }
        val scheduler = mainThreadQueue
        if (scheduler.isAvailable()) {
            task.invoke()
            return
        }
        if (!scheduler.runSafely(task)) {
            onRejected(IllegalStateException("主线程拒绝预览任务"))
        }
    }

    fun matchesSession(session: PreviewSession, sessionId: Long) =
        activeSession === session && session.sessionId == sessionId

    // 采样渲染器状态；Surface 变化时推进窗口代次，再提交新的预览目标
    fun applyFrame(session: PreviewSession): CompletableFuture<Unit> {
        // A stale session gets a future that is already cancelled, and nothing is sampled.
        if (!isCurrentSession(session, session.sessionId)) {
            val future = CompletableFuture<Unit>()
            future.completeExceptionally(CancellationException("窗口代次已失效"))
            return future
        }
        // Without a renderer, only a commit with no target is issued.
        val renderer = session.renderer ?: return scheduleCommit(null, null)
        rendering = true
        try {
            renderer.applyConfig(displayConfig, videoEnabled, mirrorEnabled)
            var state = renderer.snapshot(displayConfig)
            // A frozen session is treated as having no valid surface, so no output is created for
            // it.
            if (session.frozen) {
                state = state.copy(surface = null, surfaceValid = false)
            }
            // A new Surface, including a change to null, retires the old output behind a
            // target-less commit, gives the session a new id, cancels captures and registers the
            // listener again.
            if (session.surface !== state.surface) {
                val output = session.output
                if (output != null) {
                    session.output = null
                    output.valid.set(false)
                    attachOutput(output, scheduleCommit(null, null))
                }
                session.surface = state.surface
                session.sessionId = ++sessionSeq
                cancelAllCaptures()
                registerSurfaceListener(session)
            }
            // Losing validity also cancels captures, even when the Surface object itself is
            // unchanged.
            if (lastState.surfaceValid && !state.surfaceValid) {
                cancelAllCaptures()
            }
            lastState = state
            stateListener(state)
            val surface = state.surface
            // An output window is created once per Surface, and only while that Surface is valid
            // and the session is not frozen.
            if (surface != null && state.surfaceValid && session.output == null && !session.frozen) {
                session.output = outputFactory(surface)
            }
            val output = session.output
            // A target is built only when video is on and the view has a positive size; for
            // example, a 0x480 view yields a null target, which is committed as a commit without a
            // target.
            val target = if (videoEnabled && surface != null && state.surfaceValid &&
                state.viewWidth > 0 && state.viewHeight > 0
            ) {
                // These conditions guarantee that output was created above, because a frozen
                // session always has a null surface.
                checkNotNull(output)
                VideoPreviewTarget(
                    output.surface,
                    state.viewWidth,
                    state.viewHeight,
                    state.displayRotationDegrees,
                    VideoScaleMode.valueOf(displayConfig.previewScaleMode.name),
                    mirrorEnabled,
                    output.valid::get
                )
            } else null
            return scheduleCommit(target, null)
        } finally {
            rendering = false
        }
    }

    // 替换会话的窗口监听；注册期间会话已失效时立即关闭新监听
    fun registerSurfaceListener(session: PreviewSession) {
        val renderer = session.renderer ?: return
        // Closes the previous listener first, so each session has at most one listener attached.
        session.resource?.close()
        session.resource = null
        val sessionId = session.sessionId
        val registering = Ref.BooleanRef()
        // The flag is true only while addSurfaceListener runs, which lets the listener tell
        // synchronous callbacks apart from later ones.
        registering.element = true
        val resource = renderer.bindSurface(SurfaceBindingArgs(this, session, sessionId, renderer, registering))
        registering.element = false
        // If the session changed during registration, the new listener is closed instead of kept.
        if (isCurrentSession(session, sessionId)) {
            session.resource = resource
        } else {
            resource.close()
        }
    }

    /**
     * While an earlier release is pending or has succeeded, later calls return that same result.
     * Otherwise release marks the binder released, makes a view-less binding current so pending
     * binds are superseded, and queues ReleaseStep behind chainTail, so it runs after every
     * earlier applyConfig.
     */
    fun release(callback: (() -> Any?)?): CompletableFuture<Any?> {
        val releaseRef = Ref.ObjectRef<CompletableFuture<Unit>>()
        val bindingRef = Ref.ObjectRef<PreviewBinding>()
        val previous: CompletableFuture<Unit>
        synchronized(lock) {
            val existing = releaseFuture
            if (existing != null && !existing.isCompletedExceptionally) {
                return existing.thenApplyAsync { it }
            }
            released = true
            val future = CompletableFuture<Unit>()
            releaseRef.element = future
            releaseFuture = future
            sequenceCounter.incrementAndGet()
            val binding = PreviewBinding(null)
            bindingRef.element = binding
            currentBinding = binding
            previous = chainTail
        }
        val queued = previous.handle { _, _ -> Unit }
        // After every earlier config step: the view-less binding replaces the current one, and
        // the release completes once its commit (no target) went through.
        queued.whenComplete { _, _ ->
            runOnPreviewThread({
                rebind(bindingRef.element, callback)
                bindingRef.element.readyFuture.whenComplete { _, error ->
                    if (error == null) releaseRef.element.complete(Unit) else releaseRef.element.completeExceptionally(error)
                }
            }) { error -> releaseRef.element.completeExceptionally(error) }
        }
        return releaseRef.element.thenApplyAsync { it }
    }

    // 输出窗口在对应提交完成前保持等待；已提交过的序号直接放行
    fun attachOutput(output: PreviewWindow, commit: SequencedFuture) {
        val sequence = commit.sequence
        val committed: Boolean
        synchronized(pendingOutputs) {
            // For example, with lastCommitted at 5, sequence 4 is released at once, while sequence
            // 7 is recorded and waits.
            if (lastCommitted >= sequence) {
                committed = true
            } else {
                pendingOutputs[output] = sequence
                committed = false
            }
        }
        if (committed) {
            output.releaseWhenDone(CompletableFuture.completedFuture(Unit))
            return
        }
        output.releaseWhenDone(commit)
        // Once the commit completes, either normally or exceptionally, the output no longer waits.
        commit.whenComplete { _, _ -> synchronized(pendingOutputs) { pendingOutputs.remove(output) } }
    }

    /**
     * Handle given to callers: readyFuture reports the outcome of the bind, and closeFuture
     * completes when releaseBinding closes the binding.
     */
    inner class PreviewBinding(
        val view: CameraPreviewView?
    ) {
        var closed = false
        val readyFuture = CompletableFuture<Unit>()
        var closeFuture = CompletableFuture<Unit>()

        /**
         * Repeated or late calls join an existing future. A closed binding returns its close
         * future, and a released binder returns the binder's release future. A superseded binding
         * returns its close future unless that failed while no view binding is current. Otherwise
         * a view-less binding becomes current, this binding is tracked until it is ready, and the
         * rebind is scheduled.
         */
        fun release(): CompletableFuture<Any?> {
            val binder = this@CameraPreviewBinder
            val nextRef = Ref.ObjectRef<PreviewBinding>()
            val pending: CompletableFuture<Unit>
            val next: PreviewBinding
            synchronized(binder.lock) {
                if (closed) {
                    return closeFuture.thenApplyAsync { it }
                }
                if (binder.released) {
                    val future = checkNotNull(binder.releaseFuture)
                    return future.thenApplyAsync { it }
                }
                if (binder.currentBinding !== this) {
                    // 失败的旧绑定在当前没有视图绑定时可重新发起关闭
                    if (closeFuture.isCompletedExceptionally && binder.currentBinding?.view == null) {
                        closeFuture = CompletableFuture()
                    } else {
                        return closeFuture.thenApplyAsync { it }
                    }
                }
                pending = closeFuture
                sequenceCounter.incrementAndGet()
                next = PreviewBinding(null)
                binder.currentBinding = next
                nextRef.element = next
            }
            binder.trackBinding(this, next.readyFuture)
            binder.runOnPreviewThread({ binder.rebind(nextRef.element, null) }) { error ->
                nextRef.element.readyFuture.completeExceptionally(error)
            }
            return pending.thenApplyAsync { it }
        }

        /**
         * Returns the same status codes as requestCapture.
         */
        fun process(
            options: CameraFrameCaptureOptions,
            callback: FrameCaptureCallback
        ): Int = requestCapture(this, options, callback)

        fun getReady(): CompletableFuture<Any?> {
            return readyFuture.thenApplyAsync { it }
        }
    }

    /**
     * Holds a bitmap, the session id and token it was requested for, and the callback that
     * receives the result.
     */
    inner class FrameCaptureRequest(
        val session: PreviewSession,
        val sessionId: Long,
        val token: Any?,
        val bitmap: Bitmap,
        val callback: FrameCaptureCallback
    ) {
        var completed = false
        var keepOutput = false
        var succeeded = false
        var released = false
        var _mock: AutoCloseable? = null

        // 仅首次完成生效；成功时交由主线程校验帧后再回调
        fun complete(status: CameraFrameCaptureStatus, statusCode: Int?) {
            // Only the first call has any effect; any later completion is ignored.
            if (completed) return
            completed = true
            runCatching { _mock?.closeSafely() }
            val binder = this@CameraPreviewBinder
            binder.activeCaptures.remove(this)
            if (status != CameraFrameCaptureStatus.SUCCESS) {
                // On failure, the bitmap goes back to the recycler only when keepOutput is set.
                if (keepOutput) releaseOutput()
                binder.deliver(callback, CameraFrameCaptureResult(status, null, statusCode))
                return
            }
            // FrameCaptureTask checks success again on the main thread and may still downgrade it.
            val task = FrameCaptureTask(binder, this, statusCode)
            if (!binder.mainThreadQueue.runSafely(task)) {
                CompletableFuture.runAsync { task.invoke() }
            }
        }

        /**
         * Returns the bitmap at most once, and never after a success.
         */
        fun releaseOutput() {
            if (succeeded || released) return
            released = true
            bitmapRecycler.setPreviewBitmap(bitmap)
        }
    }

    class Marker

    /**
     * One renderer attachment for a binding; surface, output and resource change as applyFrame and
     * registerSurfaceListener run.
     */
    inner class PreviewSession internal constructor(
        val binding: PreviewBinding,
        internal val renderer: PreviewSurfaceHost?
    ) {
        @JvmField var surface: Surface? = null
        @JvmField var output: PreviewWindow? = null
        @JvmField var frozen = false
        @JvmField var resource: AutoCloseable? = null
        /**
         * Each session takes a fresh id from the shared counter when it is created.
         */
        @JvmField var sessionId: Long = ++sessionSeq
    }

    /**
     * Commit future carrying its order number, which attachOutput compares with lastCommitted.
     */
    class SequencedFuture(val sequence: Long) : CompletableFuture<Unit>()
}
