/*
 * Copies texture frames from the GL producer thread into a single recording session and queues
 * captured audio for that session's export thread. The producer EGL context is captured in
 * onTextureInit or on the first frame. startRecording binds a RecordingSession to that context,
 * wires its FrameProducer into a VideoExportThread, registers for audio and starts the worker; a
 * waiter thread releases the session once the worker has ended. Frames and audio reach the
 * session only while it is current and not stopped. stopSession shuts the renderer and wakes the
 * worker, and releaseSession unregisters audio and posts the final hand-off to the main thread.
 * lock guards glContext, currentSession and each session's stopped flag.
 */
package unnamed

import android.net.Uri
import android.opengl.EGL14
import android.opengl.EGLContext
import android.os.Handler
import android.os.Looper
import com.pelmezo.livesdk.audio.IAudioFrameObserver
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.klog.api.KLog

/**
 * 同一个 producer EGL 上下文内复制纹理帧，并保持每份音频显式绑定的 VideoExportThread。
 */
class VideoTextureExporter : TextureCallback, IAudioFrameObserver {

    companion object {
        private const val TAG = "VideoTextureExporter"
    }

    /**
     * Callbacks arrive from the GL thread, the audio thread and the caller of startRecording, so
     * every read or write of the shared fields goes through this monitor.
     */
    private val lock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())
    /** Waits for finished workers off the GL and main threads, one at a time. */
    private val workerWaiter = Executors.newSingleThreadExecutor()
    /**
     * Null until a texture callback runs with a current context. onTextureDestroyed sets it back
     * to null, and a later frame can capture a new one.
     */
    private var glContext: EGLContext? = null
    /**
     * While this is non-null, startRecording refuses to start. stopSession and releaseSession act
     * only on the exact instance held here.
     */
    private var currentSession: RecordingSession? = null

    private val recording = MutableStateFlow(false)
    val statusState = MutableStateFlow(ExportProgress())

    /** True from a session's start until its final hand-off. */
    override val recordingState: StateFlow<Boolean> get() = recording

    internal class RecordingSession(
        val owner: VideoExportConfig,
        val eglContext: EGLContext,
        val listener: IVideoExportListener,
    ) {
        val renderer = FrameProducer(eglContext)
        /**
         * Assigned inside the synchronized block in startRecording before the session is
         * published, so threads that read currentSession see it already set.
         */
        lateinit var worker: VideoExportThread
        var audioObserverRegistered = false
        var stopped = false
    }

    override fun onTextureInit(textureId: Int, width: Int, height: Int) {
        KLog.i(TAG, "onTextureInit: target=$textureId, size=${width}x$height")
        // 采集当前线程的 EGL context
        val context = EGL14.eglGetCurrentContext()
        // Nothing is stored when no context is current; onTextureFrame can still capture one
        // later.
        if (context == null || context == EGL14.EGL_NO_CONTEXT) return
        synchronized(lock) { this.glContext = context }
    }

    override fun onTextureSizeChanged(width: Int, height: Int) {
        KLog.i(TAG, "onTextureSizeChanged: ${width}x$height")
    }

    override fun onReleaseRequested() {
        // The session is read under the lock and stopped outside it, because stopSession takes the
        // lock itself.
        val session = synchronized(lock) { currentSession } ?: return
        stopSession(session)
    }

    override fun onTextureFrame(
        textureId: Int, textureTarget: Int,
        transformMatrix: FloatBuffer,
        textureWidth: Int, textureHeight: Int,
        timestampNs: Long,
        frameIndex: Long
    ) {
        // 采集当前线程的 EGL context
        val context = EGL14.eglGetCurrentContext()
        if (context == null || context == EGL14.EGL_NO_CONTEXT) return

        val session = synchronized(lock) {
            // The return inside this inline block exits onTextureFrame, so frames from a context
            // other than the captured one are dropped without stopping anything.
            if (this.glContext == null) this.glContext = context
            if (this.glContext != context) return
            currentSession?.takeIf { !it.stopped }
        } ?: return
        // glContext equals context here, so a mismatch means the session was built on an earlier
        // context that was destroyed and replaced. It cannot keep copying, so it is stopped with
        // code -4.
        if (session.eglContext != context) {
            reportError(session, -4, "录制 producer EGL 已变化，等待本代真实退出")
            stopSession(session)
            return
        }
        try {
            session.renderer.writeFrame(
                textureId, textureTarget, transformMatrix,
                textureWidth, textureHeight,
                timestampNs, frameIndex
            )
        } catch (throwable: Throwable) {
            // Any copy failure ends the session rather than skipping the frame.
            reportError(session, -4, throwable.message ?: "录制复制失败")
            stopSession(session)
        }
    }

    override fun onTextureDestroyed() {
        val context = EGL14.eglGetCurrentContext()
        val session = synchronized(lock) {
            // With no current context the stored one is cleared unconditionally. Otherwise it is
            // cleared only if it is the context being destroyed.
            val noContext = context == null || context == EGL14.EGL_NO_CONTEXT
            if (noContext || this.glContext == context) this.glContext = null
            // 无 context 时停止任意会话，否则只停止绑定在该 context 上的会话
            currentSession?.takeIf { noContext || it.eglContext == context }
        }
        if (session != null) stopSession(session)
    }

    override fun startRecording(
        config: VideoExportConfig,
        callback: IVideoExportListener,
    ) {
        var error: String? = null
        val create = synchronized(lock) {
            val context = glContext
            when {
                // Only one session may exist at a time; a stopped session blocks new starts until
                // it is no longer current.
                currentSession != null -> {
                    error = "上一录制尚未真实退出"
                    null
                }
                context == null || context == EGL14.EGL_NO_CONTEXT -> {
                    error = "GL Context not ready"
                    null
                }
                else -> RecordingSession(config, context, callback).also { session ->
                    session.worker = VideoExportThread(
                        owner = config,
                        eglContext = context,
                        frameSource = session.renderer,
                        listener = ForwardingCallback(this, session),
                    )
                    currentSession = session
                    recording.value = true
                    statusState.value = ExportProgress(isRecording = true)
                }
            }
        }
        if (create == null) {
            // error is set in both branches that yield null, so checkNotNull cannot fail here.
            callback.onError(-2, checkNotNull(error))
            return
        }
        try {
            // The flag is set before registering, so releaseSession will try to unregister even if
            // registration throws.
            create.audioObserverRegistered = true
            ServiceRegistry.getService(IThunderApi::class.java)?.registerMixedAudioFrameObserver(this)
            create.worker.start()
            workerWaiter.execute { awaitWorker(create) }
        } catch (throwable: Throwable) {
            reportError(create, -1, throwable.message ?: "录制启动失败")
            stopSession(create)
            // A worker still in state NEW never ran, so it is released at once. Otherwise it is
            // released once it has ended.
            if (create.worker.state == Thread.State.NEW) releaseSession(create)
            else workerWaiter.execute { awaitWorker(create) }
        }
    }

    /** Waits until the session's worker thread has ended, then releases the session. */
    private fun awaitWorker(session: RecordingSession) {
        var interrupted = false
        while (session.worker.isAlive) {
            try {
                session.worker.join()
            } catch (e: InterruptedException) {
                interrupted = true
            }
        }
        try {
            releaseSession(session)
        } finally {
            if (interrupted) Thread.currentThread().interrupt()
        }
    }

    internal fun releaseSession(session: RecordingSession) {
        // Stale sessions are ignored, which makes a repeated or late release harmless.
        if (!isCurrentSession(session)) return
        var cleanupFailure = session.worker.failure
        if (session.audioObserverRegistered) {
            try {
                ServiceRegistry.getService(IThunderApi::class.java)?.unregisterMixedAudioFrameObserver(this)
                session.audioObserverRegistered = false
            } catch (throwable: Throwable) {
                // The worker's failure stays primary and the unregister failure is attached to it
                // as suppressed. For example, if the worker failed and unregister also throws, one
                // exception carrying both is reported with code -3.
                cleanupFailure = cleanupFailure?.apply { addSuppressed(throwable) } ?: throwable
            }
        }
        cleanupFailure?.let {
            KLog.e(
                TAG,
                "录制资源清理失败，本代输出作废后仍归还 owner",
                it
            )
            reportError(
                session,
                -3,
                "录制资源清理失败: ${it.message}"
            )
        }
        // The hand-off runs on the main thread: the session stops being current and the recording
        // state goes back to idle.
        mainHandler.post {
            synchronized(lock) { if (currentSession === session) currentSession = null }
            recording.value = false
            statusState.value = ExportProgress()
        }
    }

    internal fun isCurrentSession(session: RecordingSession): Boolean {
        return synchronized(lock) { currentSession === session }
    }

    internal fun reportError(session: RecordingSession, code: Int, message: String) {
        val task = Runnable {
            if (isCurrentSession(session)) {
                statusState.value = statusState.value.copy(errorCode = code, errorMessage = message)
                session.listener.onError(code, message)
            }
        }
        // Errors always reach the session on the main looper: inline when already there, posted
        // otherwise.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run()
        else mainHandler.post(task)
    }

    /**
     * The session's last callback, with the uri of its file. It goes through the main looper like
     * reportError, so it follows every error the worker reported before it.
     */
    internal fun reportStop(session: RecordingSession, outputUri: Uri) {
        val task = Runnable {
            if (isCurrentSession(session)) session.listener.onStop(outputUri)
        }
        if (Looper.myLooper() == Looper.getMainLooper()) task.run()
        else mainHandler.post(task)
    }

    private fun stopSession(session: RecordingSession) {
        synchronized(lock) {
            // The check and the stopped flag are set under the lock, so a second call for the same
            // session returns here and shutdown runs once.
            if (currentSession !== session) return
            session.stopped = true
        }
        session.renderer.shutdown()
        val worker = session.worker
        // Clearing running before signalling ensures the woken worker sees the stop request.
        worker.running = false
        worker.wakeSignal.signal()
    }

    /**
     * Playback callbacks accept every frame without reading it; only record frames are captured.
     */
    override fun onPlaybackAudioFrame(
        buffer: ByteBuffer,
        samples: Int,
        bytesPerSample: Int,
        channels: Int,
        sampleRate: Int,
        renderTimeMs: Long,
    ) = true

    override fun onPlaybackAudioFrameBeforeMixing(
        uid: String?,
        buffer: ByteBuffer,
        samples: Int,
        bytesPerSample: Int,
        channels: Int,
        sampleRate: Int,
    ) = true

    override fun onRecordAudioFrame(
        buffer: ByteBuffer,
        samples: Int,
        bytesPerSample: Int,
        channels: Int,
        sampleRate: Int,
        renderTimeMs: Long,
        ntpTimeMs: Long,
        syncType: Int,
    ): Boolean {
        val session = synchronized(lock) { currentSession?.takeIf { !it.stopped } } ?: return true
        val worker = session.worker
        // Audio is stamped on arrival with System.nanoTime rather than with renderTimeMs.
        val timestampNs = System.nanoTime()
        if (worker.running && !worker.audioClosed) {
            // 队列上限 100 帧，超出时丢弃最旧的一帧
            if (worker.pendingAudioFrames.size > 100) worker.pendingAudioFrames.poll()
            val audioByte = ByteArray(buffer.remaining())
            // A duplicate is read so the caller's buffer position is left untouched; only the
            // remaining bytes are copied.
            buffer.duplicate().get(audioByte)
            worker.pendingAudioFrames.offer(
                VideoExportThread.AudioFrame(
                    sampleRate,
                    channels,
                    timestampNs,
                    audioByte
                )
            )
        }
        return true
    }

}
