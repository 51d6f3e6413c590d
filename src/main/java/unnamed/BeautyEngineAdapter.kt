/*
 * Attaches a camera beauty delegate to a camera session, builds a frame backend, registers a frame
 * observer, and exposes the engine API by forwarding most calls to the delegate. Construction runs
 * all setup inside runCatching. If setup fails, it undoes only the steps its flags say succeeded,
 * then throws CameraBeautyCreationException carrying the teardown completion. provideResult is the
 * close path: it marks the adapter initialized, stops previewing, and finishes the lifecycle
 * future once closeFuture settles. Teardown errors gather in firstError, and later errors are
 * attached to it as suppressed.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFrameDeliveryMode
import com.yy.yycampro.camera.api.FrameStage
import com.yy.yycampro.camera.integration.beauty.CameraBeautyCreationException
import com.yy.yycampro.camera.integration.beauty.CameraBeautyDelegate
import com.yy.yycampro.home.impl.camera.AppCameraController
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver

class BeautyEngineAdapter(
    val engine: CameraSessionAdapter,
    val controller: CameraYuvDelegate,
    val delegate: CameraBeautyDelegate,
    val bindings: MultiDelegate,
    val errorHandler: (Throwable) -> Unit,
    val resultHandler: (Throwable?) -> Unit,
    val callbackExecutor: Executor,
    val attachFuture: CompletableFuture<Long>,
    val releaseAction: () -> Unit,
) : AsyncResultProvider, IAthThunderEngineApi {
    /**
     * Pairs the active backend with the camera state it was built from; backend() reads it and
     * throws if nothing has been stored.
     */
    data class BackendState(
        val backend: PlayerController,
        val binding: CameraFrameBackendBinding,
    )

    val lock = Any()
    val initialized = AtomicBoolean(false)
    val initFuture = CompletableFuture<Any>()
    /**
     * Completes normally whether initFuture succeeds or fails, because handle maps any outcome to
     * Unit.
     */
    val closeFuture: CompletableFuture<Unit> = initFuture.handle { _, _ -> Unit }
    /**
     * Keeps the first teardown error; recordError attaches later errors to it as suppressed.
     */
    val firstError = AtomicReference<Throwable?>()

    val backendState = AtomicReference<BackendState?>()
    val frameObserver = BeautyFrameObserver(this)

    /**
     * observerAdded and attached record which setup steps ran, so the failure path in init undoes
     * only those steps.
     */
    var observerAdded = false
    var attached = false
    var unregistered = false
    var released = false
    /**
     * provideResult replaces this future only when the previous one failed and no error was
     * recorded.
     */
    var lifecycleFuture = CompletableFuture<Any>()
    /**
     * Caches the backend release completion so that repeated detachBackend calls share a single
     * release.
     */
    var detachFuture: CompletableFuture<Any?>? = null

    @Volatile
    var fatalError: Throwable? = null

    init {
        val initError =
            runCatching {
                try {
                    // attach must return a positive value. A zero or negative result becomes an
                    // IllegalStateException, which goes to onFatalError instead of aborting
                    // construction.
                    check(delegate.attach(controller) > 0L) { "Camera Beauty attach failed" }
                } catch (attachError: Throwable) {
                    // attach 失败只回调错误，初始化继续
                    onFatalError(attachError)
                }
                val cameraState = engine.getCameraState()
                val binding =
                    FrameBackendActivator(
                        VideoFrameBridge.createProductionFrameBackendPort(
                            bindings.target as VideoFrameBridge,
                            delegate.coreApi,
                            cameraState,
                            DelayedScheduler(bindings.argument as AppCameraController, 2),
                        ),
                    )
                val port = frameObserver
                // Stored before the observer is registered, so backend() can find it if teardown
                // is needed.
                backendState.set(BackendState(backend = binding, binding = cameraState))
                // Set before addFrameObserver is called, so if that call throws, the failure path
                // still tries to remove the observer.
                observerAdded = true
                CameraSessionAdapter.logFailure(engine.device.addFrameObserver(port, FRAME_OBSERVER_CONFIG), "addFrameObserver")
                // Set only after addFrameObserver returns; a failure before this point skips
                // detachBackend and uses releaseOnExecutor.
                attached = true
                // These stages run after attachFuture completes; the middle stage runs on
                // callbackExecutor, and the last stage runs wherever that stage finishes.
                attachFuture
                    .thenCompose(OwnerStepFunction(this, 3))
                    .whenCompleteAsync(
                        java.util.function.BiConsumer(CoroutineStepAction(this, 1)),
                        callbackExecutor,
                    )
                    .whenComplete(java.util.function.BiConsumer(CoroutineStepAction(this, 2)))
            }.exceptionOrNull()

        // On failure, marks the adapter initialized so provideResult will not start a second
        // close, then closes the delegate and stops preview before unwinding.
        if (initError != null) {
            initialized.set(true)
            synchronized(delegate.lock) { delegate.closed = true }
            delegate.setPreviewing(false)
            val completion = lifecycleFuture
            var error: Throwable? = null
            // A removal error is not thrown; it is handed on to the completion stage so teardown
            // continues.
            if (observerAdded) {
                try {
                    engine.device.removeFrameObserver(frameObserver)
                    observerAdded = false
                } catch (throwable: Throwable) {
                    error = throwable
                }
            }
            if (attached) {
                detachBackend().whenComplete(java.util.function.BiConsumer(FutureCompletion(this, completion, error)))
            } else {
                releaseOnExecutor(error, completion)
            }
            // initFuture fails before the throw, so closeFuture is already complete, and the
            // thrown exception carries completion so the caller can wait for teardown.
            initFuture.completeExceptionally(initError)
            throw CameraBeautyCreationException(initError, completion)
        }
    }

    /**
     * Repeated calls return the existing lifecycle future and do not close again. A new future is
     * created only when the last one failed with no error in firstError, which lets the close be
     * retried.
     */
    override fun provideResult(): CompletableFuture<Any?> {
        val future = Ref.ObjectRef<CompletableFuture<Any>>()
        val close: CompletableFuture<Unit>
        synchronized(lock) {
            if (initialized.get()) {
                if (!lifecycleFuture.isCompletedExceptionally || firstError.get() != null) {
                    return lifecycleFuture.thenApply { it }
                }
                lifecycleFuture = CompletableFuture()
            }
            initialized.set(true)
            future.element = lifecycleFuture
            close = closeFuture
        }

        // These preview and close steps run outside lock; the future is resolved only after
        // closeFuture completes.
        synchronized(delegate.lock) { delegate.closed = true }
        delegate.setPreviewing(false)
        controller.setPreviewing(false)
        // Once closed, the observer is removed (a removal error is handed on, not thrown), then
        // the backend is detached or, if never attached, released on the executor.
        close.whenComplete { _, _ ->
            var failure: Throwable? = null
            if (observerAdded) {
                try {
                    engine.device.removeFrameObserver(frameObserver)
                    observerAdded = false
                } catch (e: Throwable) {
                    failure = e
                }
            }
            if (attached) {
                detachBackend().whenComplete(java.util.function.BiConsumer(FutureCompletion(this, future.element, failure)))
            } else {
                releaseOnExecutor(failure, future.element)
            }
        }
        return future.element.thenApply { it }
    }

    /**
     * Runs the release task on callbackExecutor. If the executor rejects the task, the release
     * runs inline, errors are recorded, and releaseFuture fails. The final stage receives
     * initialError and completion.
     */
    fun releaseOnExecutor(
        initialError: Throwable?,
        completion: CompletableFuture<Any>,
    ) {
        val releaseError = releaseAction
        val releaseFuture = CompletableFuture<Any>()
        try {
            callbackExecutor.execute {
                try {
                    releaseError.invoke()
                    releaseFuture.complete(Unit)
                } catch (releaseFailure: Throwable) {
                    releaseFuture.completeExceptionally(releaseFailure)
                }
            }
        } catch (callbackError: Throwable) {
            recordError(callbackError)
            runCatching { releaseError.invoke() }.onFailure(::recordError)
            releaseFuture.completeExceptionally(callbackError)
        }
        releaseFuture
            .handle(java.util.function.BiFunction(CoroutineStepAction(this, 0)))
            .thenCompose(OwnerStepFunction(this, 1))
            .whenComplete(java.util.function.BiConsumer(FutureCompletion(this, initialError, completion)))
    }

    fun backend(): PlayerController =
        checkNotNull(backendState.get()).backend

    /**
     * The first error wins. A later error is ignored if it is the same object or its cause is the
     * first error; otherwise it is added as suppressed, under a lock on that throwable. Example: A
     * is recorded, then B with cause A is skipped.
     */
    fun recordError(error: Throwable) {
        if (firstError.compareAndSet(null, error)) return

        val previous = firstError.get() ?: return
        if (previous === error || error.cause === previous) return
        synchronized(previous) {
            previous.addSuppressed(error)
        }
    }

    /**
     * Exceptions from errorHandler are swallowed so a failing handler cannot interrupt the caller.
     */
    fun onFatalError(error: Throwable) {
        fatalError = error
        delegate.setPreviewing(false)
        runCatching { errorHandler(error) }
    }

    /**
     * Returns at once if the adapter was never attached. If backend release throws, nothing is
     * cached, so a later call tries again. Otherwise the result waits for sendRequestAsync and for
     * the release completion.
     */
    fun detachBackend(): CompletableFuture<Any?> {
        if (!attached) return CompletableFuture.completedFuture(Unit)
        val alreadyDetaching = detachFuture
        val completion = alreadyDetaching ?: run {
            val newCompletion = CompletableFuture<Any?>()
            try {
                backend().release(UnitFutureCompleter(0, newCompletion))
            } catch (throwable: Throwable) {
                return failedFuture(throwable)
            }
            detachFuture = newCompletion
            newCompletion
        }
        return runCatching { engine.sendRequestAsync(null) }
            .getOrElse { failedFuture(it) }
            .thenCompose(FutureCompleter(1, completion))
            .thenApply(OwnerStepFunction(this, 0))
    }

    // IAthThunderEngineApi 实现，透传给 delegate
    override fun isFrontCamera(): Boolean = delegate.isFrontCamera()
    override fun getVideoCaptureOrientation(): Int = delegate.getVideoCaptureOrientation()
    override fun registerVideoCaptureTextureObserver(process: IAthGPUProcess) = delegate.registerVideoCaptureTextureObserver(process)
    override fun registerVideoCaptureFrameObserver(observer: IAthVideoCaptureObserver) = delegate.registerVideoCaptureFrameObserver(observer)
    /**
     * Returns -1 for every input and leaves output unchanged.
     */
    override fun i420ToNV21(input: ByteArray, output: ByteArray, width: Int, height: Int, flag: Boolean): Int = -1
    override fun addPreviewListener(listener: PreviewListener?) = delegate.addPreviewListener(listener)
    override fun removePreviewListener(listener: PreviewListener?) = delegate.removePreviewListener(listener)

    companion object {
        // Observes raw OES frames with synchronous GL delivery at priority 10.
        val FRAME_OBSERVER_CONFIG =
            FrameObserverOptions(
                sourceSurface = FrameStage.RAW_OES,
                deliveryMode = CameraFrameDeliveryMode.SYNC_GL,
                priority = 10,
            )

        fun mergeErrors(
            initialError: Throwable?,
            closeError: Throwable?,
        ): Throwable? {
            if (initialError == null) return closeError
            if (closeError == null || closeError === initialError || closeError.cause === initialError) return initialError
            for (suppressed in initialError.suppressed) {
                if (suppressed === closeError) return initialError
            }
            initialError.addSuppressed(closeError)
            return initialError
        }
    }
}
