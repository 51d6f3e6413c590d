/*
 * Fronts a replaceable engine behind the IAthThunderEngineApi interface. Queries read
 * activeSession's engine under lock and call it outside the lock, with a fallback value when there
 * is no session. Changes record the listener or observer under lock and, when a session exists,
 * queue a task for its engine. Tasks run one at a time in queue order, always outside the lock, by
 * whichever caller's enqueue found no drain running.
 */
package unnamed

import java.util.ArrayDeque
import java.util.concurrent.CompletableFuture
import tv.athena.live.beauty.innovation.adapter.api.IAthGPUProcess
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IAthVideoCaptureObserver

class ThunderEngineApiProxy(
    val errorHandler: AppCameraControllerCallbacks
) : IAthThunderEngineApi {

    /** 互斥锁。 */
    val lock = Any()

    private val pendingTasks = ArrayDeque<() -> Unit>()
    private val previewListeners = ArrayList<PreviewListener>()

    /**
     * True while some thread owns the drain loop; set by enqueueTask and cleared only by
     * drainTasks when the queue is empty.
     */
    private var dispatching = false
    private var videoCaptureObserver: IAthVideoCaptureObserver? = null
    private var gpuProcess: IAthGPUProcess? = null
    private var hasFrameObserver = false
    private var hasTextureObserver = false
    var activeSession: ActiveSession? = null

    inner class ActiveSession(
        val engine: IAthThunderEngineApi
    ) : AutoCloseable {
        var readyFuture: CompletableFuture<Any?>? = null
        var failure: Throwable? = null
        var needsReinit = false
        var released = false
        var closing = false
        val closeFuture = CompletableFuture<Any?>()
        val previewListeners = ArrayList<PreviewListener>()
        val frameBuffers = ArrayList<Any>()

        override fun close() {
            closeSession()
        }

        fun closeSession():CompletableFuture<Any?> {
            var shouldDrain = false
            val future = synchronized(lock) {
                // Detaches only if this is still the active session, so closing a replaced session
                // leaves its successor in place.
                if (activeSession === this) {
                    activeSession = null
                }
                val wasDispatching = dispatching
                ensureSessionReady(this)
                // Never null here: ensureSessionReady either returns with an existing future or
                // installs a new one.
                val ready = requireNotNull(readyFuture)
                // 仅当本次 close 提交任务并开启了派发时，才由这里排空顺序链
                shouldDrain = !wasDispatching && dispatching
                ready
            }

            if (shouldDrain) {
                drainTasks()
            }
            // Completes with Unit once readyFuture does, which needs every task queued before it
            // to have run.
            return future.thenApply<Any?> { Unit }
        }
    }

    override fun addPreviewListener(previewListener: PreviewListener?) {
        if (previewListener == null) return
        val shouldDrain = synchronized(lock) {
            // Recorded once by identity, yet each call still queues an engine add when a session
            // is active.
            if (previewListeners.none { it === previewListener }) {
                previewListeners += previewListener
            }
            postToActiveSession { session ->
                session.engine.addPreviewListener(previewListener)
            }
        }

        if (shouldDrain) {
            drainTasks()
        }
    }



    override fun getVideoCaptureOrientation(): Int {
        return synchronized(lock) {
            // The engine is called outside the lock, so a slow engine call never blocks queueing;
            // no session yields 0.
            activeSession?.engine
        }?.getVideoCaptureOrientation() ?: 0
    }

    override fun i420ToNV21(
        src: ByteArray,
        dst: ByteArray,
        width: Int,
        height: Int,
        isSideMirror: Boolean
    ): Int {
        val engine = synchronized(lock) {
            activeSession?.engine
        }

        return engine?.i420ToNV21(src, dst, width, height, isSideMirror) ?: -1
    }

    override fun isFrontCamera(): Boolean {
        return synchronized(lock) { activeSession?.engine }?.isFrontCamera() ?: false
    }

    override fun registerVideoCaptureFrameObserver(observer: IAthVideoCaptureObserver?) {
        val shouldDrain = synchronized(lock) {
            // Stored and flagged even with no session or a null observer; the engine call is
            // queued only when a session exists.
            videoCaptureObserver = observer

            hasFrameObserver = true
            postToActiveSession { session ->
                session.engine.registerVideoCaptureFrameObserver(observer)
            }
        }

        if (shouldDrain) {
            drainTasks()
        }
    }

    override fun registerVideoCaptureTextureObserver(videoCaptureTextureObserver: IAthGPUProcess?) {
        val shouldDrain = synchronized(lock) {
            gpuProcess = videoCaptureTextureObserver
            hasTextureObserver = true
            postToActiveSession { session ->
                session.engine.registerVideoCaptureTextureObserver(videoCaptureTextureObserver)
            }
        }

        if (shouldDrain) {
            drainTasks()
        }
    }

    override fun removePreviewListener(previewListener: PreviewListener?) {
        if (previewListener == null) return
        val shouldDrain = synchronized(lock) {
            previewListeners.removeAll { it === previewListener }
            postToActiveSession { session ->
                session.engine.removePreviewListener(previewListener)
            }
        }

        if (shouldDrain) {
            drainTasks()
        }
    }

    private fun postToActiveSession(action: (ActiveSession) -> Unit): Boolean {
        // Captures the session now, so the task targets it even if activeSession changes before
        // the task runs. With no session, nothing is queued and false is returned.
        val session = activeSession ?: return false
        return enqueueTask {
            action(session)
        }
    }

    /** 返回 true 表示调用方需要负责排空顺序链。 */
    private fun enqueueTask(task: () -> Unit): Boolean {
        // Must be called under lock. On an idle queue the first call returns true; a second call
        // during that drain returns false, and its task runs later in the same loop.
        pendingTasks.addLast(task)
        if (dispatching) return false
        dispatching = true
        return true
    }

    private fun ensureSessionReady(session: ActiveSession) {
        val existingReadyFuture = session.readyFuture
        // A pending or normally completed future is kept, so repeat calls add no tasks.
        if (existingReadyFuture != null && !existingReadyFuture.isCompletedExceptionally) return

        if (existingReadyFuture != null) {
            // 同一 engine 已被新的 session 接管时不再重复提交
            val current = activeSession
            if (current != null && current !== session && current.engine === session.engine) return
        }

        // Only a missing or failed future gets here. The new future is completed by a queued task,
        // so it acts as a barrier behind all earlier queued engine calls.
        session.needsReinit = true

        val ready = CompletableFuture<Any?>().also { session.readyFuture = it }

        enqueueTask {
            ready.complete(null)
        }
    }

    fun drainTasks() {
        while (true) {
            // The emptiness check and the clearing of dispatching share one lock, so a task
            // enqueued concurrently is either taken by this loop or makes its caller start a new
            // drain.
            val task = synchronized(lock) {
                if (pendingTasks.isEmpty()) {
                    dispatching = false
                    return
                }
                pendingTasks.removeFirst()
            }
            try {
                task()
            } catch (e: Throwable) {
                try {
                    errorHandler.invoke(e)
                } catch (ignored: Throwable) {
                }
            }
        }
    }
}
