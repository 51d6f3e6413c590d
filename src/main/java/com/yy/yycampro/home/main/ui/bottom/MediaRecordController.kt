/*
 * Gives out recording handles that run rendering on a root held by MediaRecordRootOwner. Each
 * ExportSession is single-use: start once, then stop, with the flags guarded by its lock and
 * the real work sent to the executor. startInternal takes the root from the owner and starts the
 * TextureCallback renderer, passing failures to errorHandler. releaseInternal marks the handle
 * released, drops it as the owner's active holder and clears activeSession if it still points to
 * this handle.
 */
package com.yy.yycampro.home.main.ui.bottom

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.StateFlow

import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener
import unnamed.VideoExportConfig
import unnamed.ScreenRecorder
import unnamed.TextureCallback

class MediaRecordController(
    val rootOwner: MediaRecordRootOwner<TextureCallback>,
    executor: ExecutorService,
    private val mainPoster: (Runnable) -> Unit,
    private val errorHandler: (Throwable) -> Unit
) {

    private val executor: Executor = executor

    /**
     * The handle in use, or null; a handle only ever clears it when it refers to itself.
     */
    val activeSession = AtomicReference<ExportSession?>()

    inner class ExportSession(private val rootHolder: MediaRecordRootOwner.RootHolder<TextureCallback>) : ScreenRecorder {
        private val lock = Any()
        private var started = false
        private var stopRequested = false
        private var released = false

        override val isRecording: StateFlow<Boolean>
            get() = rootHolder.getRoot()!!.recordingState

        override fun start(config: VideoExportConfig, listener: IVideoExportListener) {
            synchronized(lock) {
                // Any earlier start, stop or release makes a second start throw, so a handle can't
                // be reused.
                if (started || stopRequested || released) {
                    throw IllegalStateException("\u5f55\u5236\u53e5\u67c4\u5df2\u542f\u52a8/\u5173\u95ed")
                }
                started = true
                executor.execute(RecordStartTask(this, config, this@MediaRecordController, listener))
            }
        }

        override fun stop() {
            synchronized(lock) {
                if (released || stopRequested) return
                stopRequested = true
                // A stop before start has no work queued, so the handle is released at once.
                if (!started) {
                    releaseInternal()
                    return
                }
                executor.execute(RecordHandleTask(this, 0))
            }
        }

        fun startInternal(config: VideoExportConfig, listener: IVideoExportListener) {
            // If the owner refuses the root, nothing starts and no error is reported.
            if (!rootOwner.acquire(rootHolder)) {
                return
            }
            try {
                val renderer = rootHolder.getRoot()!!
                renderer.startRecording(config, listener)
            } catch (throwable: Throwable) {
                synchronized(lock) {
                    stopRequested = false
                }
                releaseInternal()
                errorHandler.invoke(throwable)
            }
        }

        /** Asks the recorder to end its session, then gives the root back. */
        fun stopInternal() {
            rootHolder.getRoot()?.onReleaseRequested()
            releaseInternal()
        }

        fun releaseInternal() {
            synchronized(lock) {
                released = true
            }
            synchronized(rootOwner.lock) {
                // The identity check keeps this release from clearing a holder that another handle
                // already owns.
                if (rootOwner.activeRoot === rootHolder) {
                    rootOwner.activeRoot = null
                }
            }
            // Clear the active session only while it still refers to this handle
            while (!activeSession.compareAndSet(this, null) && activeSession.get() === this) {
            }
        }
    }
}
