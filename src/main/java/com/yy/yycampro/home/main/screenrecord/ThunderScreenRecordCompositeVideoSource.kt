/*
 * Publishes a screen capture as GL texture frames to a Thunder consumer. Each start creates a new
 * generation and a dedicated HandlerThread worker. The worker owns the EGL context, the external
 * texture, the SurfaceTexture and the VirtualDisplay. Frame-available callbacks mark a drain that
 * latches the newest image, while a self-rescheduling pump paces output and frames are composed
 * through the shared composer. Lifecycle fields are guarded by `lock`, but worker-only fields are
 * touched without it. Every stop path bumps `generation` so stale callbacks become no-ops, and
 * releaseCoordinator lets exactly one thread own cleanup, which always ends in quitWorker.
 */
package com.yy.yycampro.home.main.screenrecord

import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.projection.MediaProjection
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface

import com.pelmezo.livesdk.ThunderExternalVideoFrame
import com.pelmezo.livesdk.ThunderExternalVideoSource
import com.pelmezo.livesdk.ThunderVideoFrameConsumer
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordFixedCanvasComposer

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import kotlin.jvm.internal.Ref

import tv.athena.klog.api.KLog

import unnamed.CompositeCleanupTask
import unnamed.DispatchTask
import unnamed.FrameAvailableListener
import unnamed.ThreadOwnership

/**
 * Screen-record ThunderExternalVideoSource.
 *
 * Mirrors the MediaProjection into a VirtualDisplay whose output Surface is
 * bound to a SurfaceTexture. The producer pumps the latest frame at a fixed
 * target FPS, composites it onto a fixed canvas, then hands the composed
 * texture to the consumer.
 */
class ThunderScreenRecordCompositeVideoSource(
    val mediaProjection: MediaProjection,
    val captureWidth: Int,
    val captureHeight: Int,
    val dpi: Int,
        val fps: Int,
    val textureFacade: TextureFrameFacade
) : ThunderExternalVideoSource() {

    /**
     * Copied unchanged into every frame's scaleMode field in pushFrameToConsumer.
     */
    val scaleMode = 1
    val logTag = "ScreenRecordCompositeSrc"
    /**
     * Guards state, generation, the worker references, registrations, the stop and dispose flags
     * and both futures. The blocking waits in onStart happen outside it.
     */
    val lock = Any()

    /**
     * Created by setupWorkerGl on the worker thread and torn down through releaseInternalOnWorker;
     * a textureId of 0 means no texture exists.
     */
    var virtualDisplay: VirtualDisplay? = null
    var inputSurface: Surface? = null
    var surfaceTexture: SurfaceTexture? = null
    var textureId = 0

    /**
     * The EGL handles start as the NO_* sentinels, and ensureEglCurrent treats any sentinel as not
     * ready.
     */
    var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    var eglConfig: EGLConfig? = null
    /**
     * eglReady is set only after eglMakeCurrent succeeds, while eglInitialized is set right after
     * eglInitialize, so a half-finished setup can be told apart from a complete one.
     */
    var eglReady = false
    var eglInitialized = false
    /**
     * Replaced on every start so the once-per-session resource cleanup in releaseInternalOnWorker
     * runs again for the new session.
     */
    var releaseGuard = ReleaseGuard()

    /**
     * These worker-only flags are not locked. drainPending is raised by frame callbacks and
     * cleared by a drain attempt. frameLatched gates pushFrameToConsumer. drainScheduled prevents
     * posting drainCallback again while it is set.
     */
    var frameLatched = false
    var drainPending = false
    var drainScheduled = false

    /**
     * Written in onInitialize under lock and read on the worker without it, hence volatile.
     */
    @Volatile
    var consumer: ThunderVideoFrameConsumer? = null
    @Volatile
    var running = false
    @Volatile
    var stopping = false
    /**
     * onStart moves IDLE or STOPPED to STARTING, and stop paths move to STOPPING. Session checks
     * require RUNNING before any frame work.
     */
    @Volatile
    var state = SourceState.IDLE
    /**
     * Set when the facade demands a terminal stop. While it is non-null, stopInternal cannot take
     * its nothing-to-release fast path.
     */
    var stopRegistration: ProducerStopCoordinator.Registration? = null
    /**
     * registeredGeneration is the generation activeRegistration was last bound to; -1 means none.
     */
    var activeRegistration: ProducerStopCoordinator.Registration? = null
    var registeredGeneration = -1L
    /**
     * Counters used only for log lines.
     */
    var availableFrames = 0L
    var pushedFrames = 0L
    /**
     * A window start of 0 means the one-second FPS window has not begun yet.
     */
    var callbackWindowStartMs = 0L
    var callbackFrameCount = 0
    var consumerWindowStartMs = 0L
    var consumerFrameCount = 0
    /**
     * Latched from SurfaceTexture for logging only; frames are stamped from System.nanoTime
     * instead.
     */
    var surfaceTimestamp = 0L

    /**
     * Both flags are terminal. They make onInitialize and onStart refuse, and they make a finished
     * idle stop land in STOPPED instead of IDLE.
     */
    var stopRequested = false
    var disposeRequested = false
    /**
     * releaseScheduled stops a second release from being posted or run. releaseLatch is created
     * lazily by the stop paths.
     */
    var releaseScheduled = false
    var releaseLatch: CountDownLatch? = null
    /**
     * stopFuture is renewed on every start. startFuture is renewed only on restarts, so the first
     * start keeps the instance created at construction.
     */
    var stopFuture = CompletableFuture<Any?>()
    var startFuture = CompletableFuture<Any?>()
    var firstStartDone = false

    /**
     * Makes quitWorker act at most once per session; onStart resets it.
     */
    var quitRequested = false
    @Volatile
    var releaseError: String? = null
    /**
     * Single-owner gate for cleanup. tryAcquire, isBusy and owner decide which thread may run the
     * release.
     */
    val releaseCoordinator = ThreadOwnership()
    val releaseExecutor = ReleaseExecutor()
    var workerThread: HandlerThread? = null
    var workerHandler: Handler? = null
    /**
     * workerGeneration records the generation the worker was created for; session checks compare
     * it with `generation`.
     */
    var workerGeneration = -1L
    var frameCallback: Runnable? = null
    var pumpCallback: Runnable? = null
    var drainCallback: Runnable? = null
    /**
     * A live recovery thread is reused instead of starting another.
     */
    var recoveryThread: Thread? = null

    /**
     * For example, fps 30 gives 33_333_333 ns and 33 ms. An fps of 0 or below falls back to
     * 33_000_000 ns. Any fps above 1000 would truncate the milliseconds to 0, so they are raised
     * to 1.
     */
    val frameIntervalNs = if (fps > 0) 1_000_000_000L / fps else 33_000_000L
    val frameIntervalMs = (frameIntervalNs / 1_000_000L).coerceAtLeast(1L)

    /**
     * Incremented on every start and every stop. Callbacks capture the value they were created
     * with and become no-ops once it moves on.
     */
    @Volatile
    var generation = 0L

    /**
     * 0 means unset; the first pump anchors it to the current time.
     */
    var nextFrameTimeNs = 0L

    // 交给consumer的单位变换矩阵
    val frameTransform = floatArrayOf(
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f
    )

    /**
     * Overwritten on each drain with the SurfaceTexture matrix and then flipped. Frames carry
     * frameTransform instead.
     */
    val textureTransform = floatArrayOf(
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f
    )

    // Registered last: the registration below reads the lock and state declared above.
    val composer = textureFacade.openScreenRecordSession(this::requestStopFromFacade).also { binding ->
        val accepted = synchronized(lock) {
            // If a stop or dispose flag is already set, the fresh registration is released rather
            // than kept.
            if (stopRequested || disposeRequested) {
                false
            } else {
                activeRegistration = binding.registration
                // At construction this stores generation 0. The first onStart raises generation to
                // 1, and ensureProducerRegistration then rebinds this same registration to it.
                registeredGeneration = generation
                true
            }
        }
        if (!accepted) {
            binding.registration.release()
        }
    }.composer

    override fun getThunderVideoBufferType(): Int = 2

    /**
     * Stores the consumer under lock and refuses once a terminal stop or dispose has been
     * requested.
     */
    override fun onInitialize(c: ThunderVideoFrameConsumer): Boolean {
        KLog.i(logTag, "onInitialize consumer=${c.javaClass.simpleName} fps=$fps")
        synchronized(lock) {
            if (stopRequested || disposeRequested) {
                KLog.w(logTag, "onInitialize rejected after terminal stop/dispose")
                return false
            }
            consumer = c
        }
        return true
    }

    /**
     * Starting blocks for up to 2 s on the worker initialization latch, so calls from the main
     * looper or from a thread with a current EGL context are refused up front and fail
     * startFuture.
     */
    override fun onStart(): Boolean {
        if (Looper.myLooper() == Looper.getMainLooper() ||
            EGL14.eglGetCurrentContext().let { it != null && it != EGL14.EGL_NO_CONTEXT }
        ) {
            KLog.e(logTag, "onStart拒绝：同步native启动不得在主线程或借用GL线程等待，请使用宿主异步安装入口")
            startFuture.completeExceptionally(IllegalStateException("native在主线程/GL线程调用同步录屏启动"))
            return false
        }
        return try {
            val generation = synchronized(lock) {
                if (stopRequested || disposeRequested) {
                    KLog.w(logTag, "onStart rejected after terminal stop/dispose")
                    return false
                }
                // RUNNING answers true without side effects. STARTING and STOPPING answer false
                // and leave the futures untouched.
                when (state) {
                    SourceState.RUNNING -> return true
                    SourceState.STARTING,
                    SourceState.STOPPING -> return false
                    SourceState.IDLE,
                    SourceState.STOPPED -> {
                        state = SourceState.STARTING
                        running = false
                        stopping = false
                        // The new generation invalidates every callback left from an earlier
                        // session.
                        generation += 1L
                        synchronized(releaseCoordinator.lock) {
                            // Throws if a cleanup still has an owner. The outer catch then fails
                            // startFuture and runs stopInternal.
                            check(releaseCoordinator.owner == null) { "Cannot reset while cleanup is running" }
                            releaseCoordinator.completed = false
                        }
                        releaseScheduled = false
                        releaseLatch = null
                        stopFuture = CompletableFuture()
                        // 复用同一Source时新一轮启动必须有独立结果Future。
                        if (firstStartDone || startFuture.isDone) {
                            startFuture = CompletableFuture()
                        }
                        firstStartDone = true
                        quitRequested = false
                        releaseError = null
                        releaseGuard = ReleaseGuard()
                        generation
                    }
                }
            }
            // No worker exists yet at this point, so abortStartup may own cleanup and quit with a
            // null thread.
            val registration = ensureProducerRegistration(generation) ?: run {
                startFuture.completeExceptionally(IllegalStateException("录屏producer注册被拒绝"))
                abortStartup(generation)
                return false
            }
            val workerObjects = synchronized(lock) {
                // A stop between the two locked sections bumps generation or clears the
                // registration, and then no worker is created.
                if (!isStartingGeneration(generation) ||
                    activeRegistration !== registration ||
                    registeredGeneration != generation
                ) {
                    null
                } else {
                    HandlerThread("ScreenRecordCompositeWorker").apply {
                        // The handler is installed before start() so a crash during the worker's
                        // first message is still caught.
                        uncaughtExceptionHandler = workerCrashHandler(this)
                        start()
                    }.let { thread ->
                        val handler = Handler(thread.looper)
                        workerThread = thread
                        workerHandler = handler
                        workerGeneration = generation
                        // All three callbacks are bound to this thread and generation and differ
                        // only in their last argument.
                        frameCallback = Runnable { onFrameCallback(thread, generation) }
                        pumpCallback = Runnable { pushFrameToConsumer(); pumpNextFrame(thread, generation) }
                        drainCallback = Runnable { drainScheduled = false; drainLatestFrame(thread, generation) }
                        thread to handler
                    }
                }
            }
            val (thread, handler) = workerObjects ?: run {
                startFuture.completeExceptionally(CancellationException("录屏worker创建前启动已取消"))
                abortStartup(generation)
                return false
            }
            checkNotNull(frameCallback)
            KLog.i(
                logTag,
                "onStart generation=$generation capture=${captureWidth}x$captureHeight dpi=$dpi fps=$fps thread=${Thread.currentThread().name}"
            )

            val latch = CountDownLatch(1)
            val initRef = Ref.BooleanRef()
            // A false return from post means the looper is already quitting, so the worker is
            // stopped through requestWorkerStop while it is still the current worker.
            if (!handler.post { initializeOnWorker(thread, generation, initRef, latch) }) {
                startFuture.completeExceptionally(IllegalStateException("录屏worker拒绝初始化消息"))
                KLog.e(logTag, "onStart failed to post worker initialization")
                requestWorkerStop(thread)
                return false
            }
            // A timeout fails startFuture and requests a non-waiting stop; the worker may still
            // finish or exit later.
            if (!latch.await(2L, TimeUnit.SECONDS)) {
                startFuture.completeExceptionally(TimeoutException("录屏worker初始化告警超时，退出仍需真实等待"))
                KLog.e(logTag, "onStart timed out waiting for worker initialization")
                stopInternal(null, false)
                return false
            }
            // The start result is whatever the initialization task wrote into initRef before
            // counting the latch down.
            initRef.element
        } catch (t: Throwable) {
            // completeExceptionally is a no-op if startFuture already finished. The stop asks to
            // wait for release, but its result is ignored.
            startFuture.completeExceptionally(t)
            KLog.e(logTag, "onStart failed: ${t.message}", t)
            stopInternal(null, true)
            false
        }
    }

    /**
     * Does not block. It reports true only when the stop future has already completed normally,
     * for example on the idle fast path.
     */
    override fun onStop(): Boolean {
        KLog.i(logTag, "onStop")
        val future = requestStop()
        return future.isDone && !future.isCompletedExceptionally
    }

    /**
     * Marks the source disposed and requests a stop; reports success only if
     * that stop has already completed normally.
     */
    override fun onDispose(): Boolean {
        KLog.i(logTag, "onDispose")
        val future = disposeSource()
        return future.isDone && !future.isCompletedExceptionally
    }

    /**
     * Reuses the existing registration when there is one. Otherwise it opens a new session and
     * attaches it only if this generation is still starting.
     */
    fun ensureProducerRegistration(expectedGeneration: Long): ProducerStopCoordinator.Registration? {
        synchronized(lock) {
            if (!isStartingGeneration(expectedGeneration)) return null
            activeRegistration?.let {
                registeredGeneration = expectedGeneration
                return it
            }
        }
        // The facade is called outside the lock. Any failure is logged and reported as a null
        // registration.
        val opened = runCatching {
            textureFacade.openScreenRecordSession(this::requestStopFromFacade)
        }.onFailure { error ->
            KLog.e(logTag, "producer re-registration rejected: ${error.message}")
        }.getOrNull() ?: return null

        val attached = synchronized(lock) {
            // Another thread may have attached a registration, or a stop may have ended this
            // start, while the lock was released.
            if (!isStartingGeneration(expectedGeneration) || activeRegistration != null) {
                false
            } else {
                // composer is fixed at construction, so a reopened session must return that same
                // instance.
                check(opened.composer === composer) { "Screen-record producer was rebound to a different composer" }
                activeRegistration = opened.registration
                registeredGeneration = expectedGeneration
                true
            }
        }
        // The losing registration is released so it is not left behind.
        if (!attached) opened.registration.release()
        return if (attached) opened.registration else null
    }

    /**
     * Applies only while STARTING for this generation with no worker created and no cleanup owner.
     * It then takes cleanup ownership and quits with a null thread, which matches the null
     * workerThread.
     */
    fun abortStartup(generation: Long) {
        val shouldQuit = synchronized(lock) {
            if (generation != this.generation ||
                state != SourceState.STARTING ||
                workerThread != null ||
                workerHandler != null ||
                releaseCoordinator.isBusy()
            ) {
                false
            } else {
                val acquired = releaseCoordinator.tryAcquire(Thread.currentThread(), canTakeOverInterrupted = false)
                if (acquired) {
                    running = false
                    stopping = true
                    state = SourceState.STOPPING
                    releaseScheduled = true
                    releaseLatch = releaseLatch ?: CountDownLatch(1)
                    true
                } else {
                    false
                }
            }
        }
        if (shouldQuit) quitWorker(null, Thread.currentThread())
    }

    /**
     * Called by the facade to end the source for good. Storing the registration keeps stopInternal
     * off its idle fast path.
     */
    private fun requestStopFromFacade(reg: ProducerStopCoordinator.Registration) {
        synchronized(lock) {
            stopRequested = true
            stopRegistration = reg
        }
        KLog.i(logTag, "terminal stop requested by TextureFrameFacade")
        stopInternal(null, false)
    }

    /**
     * Used when the worker never accepted its initialization message. It acts only if that thread
     * is still the current worker and cleanup ownership can be taken without joining.
     */
    fun requestWorkerStop(thread: HandlerThread) {
        val caller = Thread.currentThread()
        val shouldQuit = synchronized(lock) {
            if (workerThread !== thread ||
                !releaseCoordinator.tryAcquire(caller, canTakeOverInterrupted = false)
            ) {
                false
            } else {
                running = false
                stopping = true
                state = SourceState.STOPPING
                releaseScheduled = true
                releaseLatch = releaseLatch ?: CountDownLatch(1)
                true
            }
        }
        if (shouldQuit) quitWorker(thread, caller)
    }

    /**
     * Cancels a pending start, then stops against the stop future current at this moment. The
     * returned future is that one mapped to Void.
     */
    fun requestStop(): CompletableFuture<Void> {
        val future = synchronized(lock) {
            startFuture.completeExceptionally(CancellationException("录屏启动已停止"))
            stopFuture
        }
        stopInternal(future, false)
        return future.thenApply { null }
    }

    /**
     * Dispose is a stop that also sets the terminal dispose flag.
     */
    fun disposeSource(): CompletableFuture<Void> {
        synchronized(lock) {
            disposeRequested = true
        }
        return requestStop()
    }

    /**
     * Bumps generation and marks STOPPING. With a live worker it posts ReleaseTask unless cleanup
     * is busy or already scheduled; without one, the caller tries to own cleanup and quit
     * directly. The result is false when no release could be dispatched, or when waitForRelease is
     * set and the stop future has not completed yet.
     */
    fun stopInternal(expectedStopFuture: CompletableFuture<Any?>?, waitForRelease: Boolean): Boolean {
        val shouldPostRelease: Boolean
        val shouldReleaseOnCaller: Boolean
        val localWorkerHandler: Handler?
        val localWorkerThread: HandlerThread?
        synchronized(lock) {
            // A caller holding a stop future that has since been replaced only learns whether its
            // own future is done.
            if (expectedStopFuture != null && stopFuture !== expectedStopFuture) {
                return expectedStopFuture.isDone
            }
            // Nothing is left to release, so the stop completes at once.
            if (workerHandler == null &&
                workerThread == null &&
                activeRegistration == null &&
                stopRegistration == null &&
                (state == SourceState.IDLE || state == SourceState.STOPPED)
            ) {
                running = false
                stopping = false
                state = if (stopRequested || disposeRequested) SourceState.STOPPED else SourceState.IDLE
                stopFuture.complete(Unit)
                return true
            }
            running = false
            generation += 1L
            stopping = true
            state = SourceState.STOPPING
            if (releaseLatch == null) {
                releaseLatch = CountDownLatch(1)
            }

            localWorkerHandler = workerHandler
            localWorkerThread = workerThread
            // With a worker, the release runs on that worker. Without one, tryAcquire decides
            // whether this thread performs the quit.
            if (localWorkerHandler != null && localWorkerThread != null) {
                shouldPostRelease = !releaseCoordinator.isBusy() && !releaseScheduled
                if (shouldPostRelease) releaseScheduled = true
                shouldReleaseOnCaller = false
            } else {
                val caller = Thread.currentThread()
                shouldPostRelease = false
                shouldReleaseOnCaller = releaseCoordinator.tryAcquire(caller, canTakeOverInterrupted = false)
                if (shouldReleaseOnCaller) releaseScheduled = true
            }
        }

        KLog.i(
            logTag,
            "stopInternal generation=$generation waitForRelease=$waitForRelease thread=${Thread.currentThread().name} hasLatchedFrame=$frameLatched texId=$textureId"
        )
        if (shouldReleaseOnCaller) quitWorker(null, Thread.currentThread())
        val posted = if (shouldPostRelease) {
            val targetWorker = checkNotNull(localWorkerThread)
            // Both a false return and a thrown exception from post count as rejected.
            val accepted = runCatching { checkNotNull(localWorkerHandler).post { releaseInternalOnWorker(targetWorker, false) } }
                .onFailure { KLog.e(logTag, "stopInternal release post failed", it) }
                .getOrDefault(false)
            if (!accepted) {
                // The worker rejected the release; run it on a dedicated recovery thread instead.
                KLog.e(logTag, "stopInternal failed to post release to worker")
                // The lock is held only to pick or record the recovery thread; it is started
                // outside the lock.
                val recoveryTask = synchronized(lock) {
                    val existing = recoveryThread
                    if (existing != null && existing.isAlive) {
                        existing
                    } else {
                        Thread { runCatching { targetWorker.join() }; onWorkerDied(targetWorker) }.also {
                            it.name = "ScreenRecordCompositeReleaseRecovery"
                            recoveryThread = it
                        }
                    }
                }
                if (recoveryTask.isAlive) {
                    true
                } else {
                    runCatching { recoveryTask.start() }
                        .onFailure { error ->
                            synchronized(lock) {
                                if (recoveryThread === recoveryTask) recoveryThread = null
                                // releaseScheduled is cleared only when no cleanup owner exists,
                                // so a later stop can try again.
                                if (!releaseCoordinator.isBusy()) releaseScheduled = false
                            }
                            KLog.e(logTag, "failed to start rejected-post recovery", error)
                        }.isSuccess
                }
            } else {
                true
            }
        } else {
            true
        }
        if (!posted) return false
        if (waitForRelease && !stopFuture.isDone) {
            return false
        }
        return true
    }

    /**
     * Runs on the worker, because the frame listener is registered with workerHandler. Example
     * log: 31 callbacks over 1033 ms print callbackFps=30.01.
     */
    fun onFrameCallback(thread: HandlerThread, expectedGeneration: Long) {
        if (!isCurrentSession(thread, expectedGeneration)) return
        availableFrames += 1L
        val now = System.currentTimeMillis()
        if (callbackWindowStartMs == 0L) {
            callbackWindowStartMs = now
        }
        callbackFrameCount += 1
        val elapsedMs = now - callbackWindowStartMs
        if (elapsedMs >= 1_000L) {
            val fps = callbackFrameCount * 1000f / elapsedMs
            KLog.i(logTag, "callbackFps=${String.format("%.2f", fps)} count=$callbackFrameCount durationMs=$elapsedMs")
            callbackWindowStartMs = now
            callbackFrameCount = 0
        }
        // The drain latches only the newest image, so many callbacks before one drain collapse
        // into a single updateTexImage.
        drainPending = true

        // The session is checked again, since a stop may have landed while the counters were
        // updated.
        if (!isCurrentSession(thread, expectedGeneration)) return
        val scheduleCallback = synchronized(lock) {
            if (!isSessionRunning(thread, expectedGeneration)) return
            val handler = workerHandler ?: return
            val callback = drainCallback ?: return
            handler to callback
        }
        val (handler, callback) = scheduleCallback
        // The callback is posted only when none is pending; a rejected post clears the flag and
        // fails the worker.
        if (!drainScheduled) {
            drainScheduled = true
            if (!handler.post(callback)) {
                drainScheduled = false
                failWorker(thread, "schedule frame drain", IllegalStateException("worker rejected frame drain"))
            }
        }
    }

    /**
     * Acts only for the current worker when no cleanup owner exists. It bumps generation so queued
     * callbacks stop, then releases on this thread, competing for ownership because declared is
     * false.
     */
    fun failWorker(thread: HandlerThread, action: String, error: Throwable) {
        KLog.e(logTag, "$action failed; stopping screen-record producer", error)
        synchronized(lock) {
            if (workerThread !== thread || releaseCoordinator.isBusy()) return
            running = false
            stopping = true
            state = SourceState.STOPPING
            generation += 1L
        }
        releaseInternalOnWorker(thread, false)
    }

    /**
     * Latches the latest SurfaceTexture frame on the worker's EGL context.
     */
    fun drainLatestFrame(thread: HandlerThread, expectedGeneration: Long) {
        // Does nothing unless this session is running and a frame callback has marked a drain.
        if (!isCurrentSession(thread, expectedGeneration)) return
        if (!drainPending) return
        val activeSurfaceTexture = surfaceTexture ?: run {
            KLog.e(logTag, "drainLatestFrame surfaceTexture is null")
            drainPending = false
            return
        }
        // updateTexImage needs the context that owns the texture to be current on this thread;
        // otherwise the pending drain is dropped.
        if (!ensureEglCurrent()) {
            KLog.w(
                logTag,
                "skip updateTexImage: egl invalid state=$state generation=$generation running=$running stopping=$stopping texId=$textureId thread=${Thread.currentThread().name} current=${EGL14.eglGetCurrentContext()} expected=$eglContext"
            )
            drainPending = false
            return
        }
        try {
            activeSurfaceTexture.updateTexImage()
            drainPending = false
            activeSurfaceTexture.getTransformMatrix(textureTransform)
            // Rotating 180° about X and then translating by -1 in Y maps v to 1 - v, so v = 0
            // becomes 1 and v = 1 becomes 0, a vertical flip of the sampled image.
            Matrix.rotateM(textureTransform, 0, 180f, 1f, 0f, 0f)
            Matrix.translateM(textureTransform, 0, 0f, -1f, 0f)
            surfaceTimestamp = activeSurfaceTexture.timestamp
            frameLatched = true
        } catch (t: Exception) {
            // Clearing the flag even on failure prevents an endless retry on the same image.
            drainPending = false
            KLog.e(
                logTag,
                "updateTexImage failed: ${t.message}, state=$state generation=$generation running=$running stopping=$stopping texId=$textureId ts=$surfaceTimestamp thread=${Thread.currentThread().name}",
                t
            )
        }
    }

    /**
     * 抽帧
     */
    fun pumpNextFrame(thread: HandlerThread, expectedGeneration: Long) {
        // Only one pump callback is kept queued: pending copies are removed before the next one is
        // scheduled.
        val pumpTarget = synchronized(lock) {
            if (!isSessionRunning(thread, expectedGeneration)) return
            val handler = workerHandler ?: return
            val callback = pumpCallback ?: return
            handler to callback
        }
        val (handler, callback) = pumpTarget
        handler.removeCallbacks(callback)
        if (!isCurrentSession(thread, expectedGeneration)) return

        // Example at 30 fps: the first pump sets next to now and the loop moves it one interval
        // ahead, 33.3 ms out. After a stall where now is 250 ms and next is 133 ms, the loop steps
        // through 166, 200 and 233 to 266 ms, so one frame is skipped rather than four replayed.
        val now = System.nanoTime()
        if (nextFrameTimeNs == 0L) {
            nextFrameTimeNs = now
        }

        // If consumer or MediaProjection stalls, skip missed deadlines instead of
        // launching an unbounded catch-up burst of composite/consume CPU work.
        while (nextFrameTimeNs <= now) {
            nextFrameTimeNs += frameIntervalNs
        }

        // The delay never goes below half the interval. At 30 fps a 5 ms gap becomes 16 ms. A
        // rejected post throws.
        val accepted = handler.postDelayed(callback, ((nextFrameTimeNs - now) / 1_000_000L).coerceAtLeast(frameIntervalMs / 2L))
        check(accepted) { "worker rejected next frame pump" }
    }

    class EmptyMarker

    /** Marks the once-per-session resource cleanup as done. */
    class ReleaseGuard {
        var released = false
    }

    /** Each release completion runs on its own short-lived thread, since it may join the worker. */
    class ReleaseExecutor {
        val executor = Executor { Thread(it, "ScreenRecordCompositeRelease").start() }
    }

    /**
     * A crashed worker may still hold cleanup ownership; once it has died, onWorkerDied takes that
     * ownership over and releases.
     */
    fun workerCrashHandler(thread: HandlerThread) = Thread.UncaughtExceptionHandler { _, e ->
        KLog.e(logTag, "worker crashed", e)
        Thread { runCatching { thread.join() }; onWorkerDied(thread) }.start()
    }

    /**
     * The worker's first message: sets up GL and, if this generation is still starting on this
     * worker, moves to RUNNING, completes startFuture and starts the pump. initRef carries the
     * result back to onStart, which waits on latch.
     */
    fun initializeOnWorker(thread: HandlerThread, expectedGeneration: Long, initRef: Ref.BooleanRef, latch: CountDownLatch) {
        try {
            setupWorkerGl(thread, expectedGeneration)
            val started = synchronized(lock) {
                if (workerThread === thread && isStartingGeneration(expectedGeneration)) {
                    state = SourceState.RUNNING
                    running = true
                    true
                } else {
                    false
                }
            }
            initRef.element = started
            if (started) {
                startFuture.complete(Unit)
                pumpNextFrame(thread, expectedGeneration)
            } else {
                startFuture.completeExceptionally(CancellationException("录屏启动已停止"))
            }
        } catch (t: Throwable) {
            startFuture.completeExceptionally(t)
            failWorker(thread, "setup worker", t)
        } finally {
            latch.countDown()
        }
    }

    /**
     * Lifecycle: IDLE or STOPPED → STARTING → RUNNING → STOPPING → STOPPED or IDLE.
     */
    enum class SourceState {
        IDLE,
        STARTING,
        RUNNING,
        STOPPING,
        STOPPED
    }

    /**
     * Fails when setup never completed or the handles were reset. It re-binds the context only
     * when another one is current.
     */
    fun ensureEglCurrent(): Boolean {
        if (!eglReady || eglDisplay == EGL14.EGL_NO_DISPLAY || eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE) {
            return false
        }
        if (EGL14.eglGetCurrentContext() == eglContext) {
            return true
        }
        return EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)
    }

    /**
     * Reads the volatile flags without the lock. It needs a running session and a latched frame
     * before composing.
     */
    fun pushFrameToConsumer() {
        if (!running || stopping || state != SourceState.RUNNING || !frameLatched) return
        if (!ensureEglCurrent()) {
            KLog.w(
                logTag,
                "skip compose: egl invalid state=$state generation=$generation running=$running stopping=$stopping latched=$frameLatched texId=$textureId thread=${Thread.currentThread().name}"
            )
            return
        }
        val currentConsumer = consumer ?: return
        // Composes the external texture at capture size; the output supplies the texture id and
        // size sent to the consumer.
        val output = composer.compose(textureId, captureWidth, captureHeight)
        val frame = ThunderExternalVideoFrame().apply {
            textureID = output.textureId
            textureFormat = GLES20.GL_TEXTURE_2D
            width = output.width
            height = output.height
            rotation = 0
            // Timestamps come from the monotonic clock in milliseconds, not from the
            // SurfaceTexture timestamp.
            timeStamp = System.nanoTime() / 1_000_000L
            transform = frameTransform
            this.scaleMode = this@ThunderScreenRecordCompositeVideoSource.scaleMode
        }
        // Flush pending GL commands before handing the texture to the consumer.
        GLES20.glFlush()
        currentConsumer.consumeVideoFrame(frame)
        pushedFrames += 1L
        val now = System.currentTimeMillis()
        if (consumerWindowStartMs == 0L) {
            consumerWindowStartMs = now
        }
        consumerFrameCount += 1
        val elapsedMs = now - consumerWindowStartMs
        if (elapsedMs >= 1_000L) {
            val fps = consumerFrameCount * 1000f / elapsedMs
            KLog.i(logTag, "consumerFps=${String.format("%.2f", fps)} count=$consumerFrameCount durationMs=$elapsedMs")
            consumerWindowStartMs = now
            consumerFrameCount = 0
        }
        // Logs the first 5 frames and then every 30th frame.
        if (pushedFrames <= 5L || pushedFrames % 30L == 0L) {
            KLog.i(
                logTag,
                "consumeCompositeFrame pushed=$pushedFrames available=$availableFrames size=${frame.width}x${frame.height} texId=${frame.textureID} format=${frame.textureFormat}"
            )
        }
    }

    /**
     * Runs on the worker, and the order matters. The context must be current before glGenTextures,
     * the SurfaceTexture needs the texture id, and the VirtualDisplay is created last so frames
     * arrive only once everything exists. Every failure throws through check or error.
     */
    fun setupWorkerGl(thread: HandlerThread, expectedGeneration: Long) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        check(eglDisplay != EGL14.EGL_NO_DISPLAY) { "eglGetDisplay failed" }
        val version = IntArray(2)
        check(EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) { "eglInitialize failed" }
        eglInitialized = true

        // RGBA8, ES 2 renderable, with EGL_RECORDABLE_ANDROID requested.
        val configAttrs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGLExt.EGL_RECORDABLE_ANDROID, 1,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val num = IntArray(1)
        check(EGL14.eglChooseConfig(eglDisplay, configAttrs, 0, configs, 0, configs.size, num, 0)) { "eglChooseConfig failed" }
        eglConfig = configs[0] ?: error("No EGLConfig")

        val contextAttrs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        )
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, contextAttrs, 0)
        check(eglContext != EGL14.EGL_NO_CONTEXT) { "eglCreateContext failed" }

        // The 1×1 pbuffer exists only so the context can be made current; all drawing targets
        // textures.
        val pbufferAttrs = intArrayOf(
            EGL14.EGL_WIDTH, 1,
            EGL14.EGL_HEIGHT, 1,
            EGL14.EGL_NONE
        )
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, pbufferAttrs, 0)
        check(eglSurface != EGL14.EGL_NO_SURFACE) { "eglCreatePbufferSurface failed" }
        check(EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) { "eglMakeCurrent failed" }
        eglReady = true

        // The session is confirmed under lock before any resource is bound to this worker's
        // handler and callback.
        val callbackTarget = synchronized(lock) {
            if (workerThread !== thread || workerGeneration != expectedGeneration) {
                error("worker session changed when creating SurfaceTexture")
            }
            (workerHandler ?: error("workerHandler is null when creating SurfaceTexture")) to
                (frameCallback ?: error("frame callback is null"))
        }
        val (handler, callback) = callbackTarget
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        textureId = textures[0]
        check(textureId != 0) { "glGenTextures failed" }
        // SurfaceTexture images must be sampled through the external OES target, not
        // GL_TEXTURE_2D.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR.toFloat())
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)

        surfaceTexture = SurfaceTexture(textureId).apply {
            // The buffer size matches the VirtualDisplay size so frames are not rescaled.
            setDefaultBufferSize(captureWidth, captureHeight)
            setOnFrameAvailableListener(FrameAvailableListener(callback), handler)
        }
        val out = Surface(surfaceTexture).also {
            inputSurface = it
        }

        // Output is rendered into the SurfaceTexture's Surface, with display callbacks on the
        // worker handler. A null display is stored and then rejected by checkNotNull.
        val display = mediaProjection.createVirtualDisplay(
            "ThunderScreenRecordCompositeDisplay",
            captureWidth,
            captureHeight,
            dpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
            out,
            null,
            workerHandler
        )
        virtualDisplay = display
        checkNotNull(display) { "createVirtualDisplay failed" }
    }

    /**
     * When declared is true, the caller must already be the registered cleanup owner; otherwise it
     * competes through tryAcquire. Only the winner removes queued callbacks, detaches the frame
     * listener, cleans up and quits the worker.
     */
    fun releaseInternalOnWorker(thread: HandlerThread?, declared: Boolean) {
        val caller = Thread.currentThread()
        val winner = synchronized(lock) {
            if (workerThread !== thread) {
                false
            } else {
                val acquired = if (declared) {
                    // The caller must already own the release.
                    synchronized(releaseCoordinator.lock) { releaseCoordinator.owner === caller }
                } else {
                    releaseCoordinator.tryAcquire(caller, canTakeOverInterrupted = false)
                }
                if (acquired) {
                    releaseScheduled = true
                    stopping = true
                    state = SourceState.STOPPING
                }
                acquired
            }
        }
        if (!winner) return
        KLog.i(
            logTag,
            "releaseInternalOnWorker start generation=$generation thread=${Thread.currentThread().name} virtualDisplay=${virtualDisplay != null} inputSurface=${inputSurface != null} surfaceTexture=${surfaceTexture != null} texId=$textureId eglReady=$eglReady"
        )
        try {
            val (handler, pump, drain) = synchronized(lock) {
                Triple(workerHandler, pumpCallback, drainCallback)
            }
            pump?.let { handler?.removeCallbacks(it) }
            drain?.let { handler?.removeCallbacks(it) }
            drainScheduled = false
            drainPending = false
            frameLatched = false
            surfaceTexture?.setOnFrameAvailableListener(null)
            val guard = releaseGuard
            val cleanupResources = CompositeCleanupTask(this, 0)
            val cleanupEglBuffers = CompositeCleanupTask(this, 1)
            // The resource cleanup runs once per session through the guard, while the EGL buffer
            // cleanup runs on every winning release.
            if (!guard.released) {
                cleanupResources()
                guard.released = true
            }
            cleanupEglBuffers()
            quitWorker(thread, caller)
            KLog.i(logTag, "releaseInternalOnWorker资源清理完成，等待worker真正终止")
        } catch (t: Throwable) {
            releaseError = "资源退出未确认: ${t.message}"
            KLog.e(logTag, checkNotNull(releaseError), t)
            // Still the cleanup owner, so the release task can complete the release (it rolls
            // back itself if that fails).
            quitWorker(thread, caller)
        }
    }

    /**
     * Matches the thread against workerThread, so null is accepted when no worker exists, and acts
     * once per session. The release task receives the stop future captured here.
     */
    fun quitWorker(thread: HandlerThread?, caller: Thread) {
        val future = synchronized(lock) {
            if (workerThread !== thread || quitRequested) return
            quitRequested = true
            stopFuture
        }
        // Prevent new producer callbacks immediately, but allow an already
        // queued resource-release task to run before the looper terminates.
        thread?.quitSafely()
        releaseExecutor.executor.execute(
            DispatchTask(5, thread, ProducerReleaseTask(this, future, thread, caller))
        )
    }

    /**
     * Takes the lock itself, whereas isSessionRunning expects the caller to hold it.
     */
    fun isCurrentSession(thread: HandlerThread, expectedGeneration: Long): Boolean {
        return synchronized(lock) { isSessionRunning(thread, expectedGeneration) }
    }

    /**
     * All six conditions must hold, so a bumped generation or a replaced worker alone is enough to
     * reject a callback.
     */
    fun isSessionRunning(thread: HandlerThread, expectedGeneration: Long): Boolean {
        return workerThread === thread &&
            workerGeneration == expectedGeneration &&
            generation == expectedGeneration &&
            running &&
            !stopping &&
            state == SourceState.RUNNING
    }

    /**
     * Must be called holding lock; a terminal stop or dispose request fails it even while the
     * state is still STARTING.
     */
    fun isStartingGeneration(expectedGeneration: Long): Boolean {
        return generation == expectedGeneration &&
            state == SourceState.STARTING &&
            !stopRequested &&
            !disposeRequested
    }

    /**
     * Acts only when this is still the worker, no quit has been requested and the thread is
     * already dead. It joins ownership and then releases as the declared owner.
     */
    fun onWorkerDied(thread: HandlerThread) {
        val canCommit = synchronized(lock) {
            if (workerThread !== thread || quitRequested) return
            val alive = thread.isAlive
            if (alive) {
                false
            } else {
                val acquired = releaseCoordinator.tryAcquire(Thread.currentThread(), canTakeOverInterrupted = true)
                if (acquired) releaseScheduled = true
                acquired
            }
        }
        if (!canCommit) return
        releaseInternalOnWorker(thread, declared = true)
        synchronized(lock) {}
    }
}
