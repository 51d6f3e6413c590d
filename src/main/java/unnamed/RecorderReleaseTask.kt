/*
 * Tears down a recorder's GL, codec, muxer and EGL resources, with each kind acting as one stage
 * of that teardown. Kind 1 only queues a kind 2 task on recorder.cleanupTasks, so the real work
 * runs on whichever thread drains that queue. The full release makes the recorder's EGL context
 * current, then runs a kind 0 task inline so that shared textures and programs are deleted from
 * their owning context. Each later step is wrapped, so one failure is logged and recorded while
 * the remaining steps still run. Order matters: GL objects go while the context is current, codecs
 * and muxer stop before release, and EGL is unbound before its surface, context and display are
 * destroyed.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.GLES20
import tv.athena.klog.api.KLog

// kind 0 releases the shared GL resources, 1 queues a full release, any other value runs the full release
class RecorderReleaseTask(
    val recorder: VideoExportThread,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val copier = recorder.frameSource
                val owner = copier.currentContext
                // With no recorded context there is nothing to free; because the fields are
                // cleared below, a second kind 0 call does nothing.
                if (owner != null) {
                    // GL object names belong to one context, so deletion is refused unless this
                    // thread's current context is the recorded owner.
                    if (EGL14.eglGetCurrentContext() != owner) {
                        error("录制共享资源必须由原 consumer EGL 释放")
                    }
                    val textures = copier.textureIds
                    GLES20.glDeleteTextures(textures.size, textures, 0)
                    checkGlError("释放录制共享纹理")
                    // Zeroed ids keep a later pass from deleting the same texture names again.
                    textures.fill(0)
                    copier.frameDrawer?.let { drawer ->
                        val programs = drawer.programIds
                        for ((index, program) in programs.withIndex()) {
                            // Zero means "no program", so empty slots are skipped and each deleted
                            // slot is reset to zero.
                            if (program != 0) {
                                GLES20.glDeleteProgram(program)
                                checkGlError("释放录制 copy program")
                                programs[index] = 0
                            }
                        }
                    }
                    copier.frameDrawer = null
                    copier.currentContext = null
                    // The pending error is raised only after textures and programs are freed, so
                    // the resources are released even when the error is thrown.
                    copier.lastError?.let {
                        throwIllegalStateWithCause("producer FBO 归还未确认", it)
                    }
                }
            }
            1 -> recorder.cleanupTasks.offer(RecorderReleaseTask(recorder, 2))
            else -> {
                var cleanupFailure: Throwable? = null
                // Keeps the first failure and attaches later ones as suppressed; if video encoder
                // stop throws A and muxer release throws B, the result is A with B suppressed.
                fun cleanup(name: String, block: () -> Unit) {
                    try {
                        block()
                    } catch (throwable: Throwable) {
                        KLog.e(recorder.logTag, "Cleanup failed: $name", throwable)
                        cleanupFailure = cleanupFailure?.apply { addSuppressed(throwable) } ?: throwable
                    }
                }

                if (recorder.initStarted) {
                    // The shared-buffer and renderer steps make GL calls, so they run only if the
                    // context really became current.
                    var eglCurrentTransferred = false
                    cleanup("current EGL") {
                        check(
                            EGL14.eglMakeCurrent(
                                recorder.eglDisplay,
                                recorder.eglSurface,
                                recorder.eglSurface,
                                recorder.eglContext
                            )
                        )
                        eglCurrentTransferred = true
                    }
                    if (eglCurrentTransferred) {
                        // Runs inline on this thread, where the context was just made current,
                        // which satisfies the kind 0 ownership check.
                        cleanup("shared buffers") { RecorderReleaseTask(recorder, 0).invoke() }
                        cleanup("consumer renderer") {
                            recorder.renderer?.destroy()
                            recorder.renderer = null
                        }
                    }
                }
                cleanup("video encoder stop") {
                    // Stop is gated on the started flag, but release below is always attempted and
                    // the field is nulled.
                    if (recorder.videoEncoderStarted) recorder.videoEncoder?.stop()
                }
                cleanup("video encoder release") {
                    recorder.videoEncoder?.release()
                    recorder.videoEncoder = null
                }
                cleanup("audio encoder stop") {
                    if (recorder.audioEncoderStarted) recorder.audioEncoder?.stop()
                }
                cleanup("audio encoder release") {
                    recorder.audioEncoder?.release()
                    recorder.audioEncoder = null
                }
                // Muxer stop is outside the cleanup helper, so its failure never reaches
                // recorder.failure and is reported through muxerError instead.
                if (recorder.muxerStarted) {
                    try {
                        recorder.muxer?.stop()
                    } catch (stopThrowable: Throwable) {
                        // When a writer error is already recorded, only a log is written, so the
                        // callback gets no second failure report.
                        if (recorder.muxerError != null) {
                            KLog.e(recorder.logTag, "Muxer stop after writer failure, output discarded: ${stopThrowable.message}")
                        } else {
                            KLog.e(recorder.logTag, "Muxer stop failed, output discarded", stopThrowable)
                            recorder.muxerError = stopThrowable
                            val message = "录制文件封装失败: ${stopThrowable.message ?: "null"}"
                            // The callback is posted to the main handler and runs on that
                            // handler's thread, not on this one.
                            recorder.mainHandler.post { recorder.callback?.onRecordEncodeFail("LOCAL_RECORD_MUXER_ERROR", message) }
                        }
                    }
                }
                cleanup("muxer release") {
                    recorder.muxer?.release()
                    recorder.muxer = null
                }
                // The context is unbound before the surface and context are destroyed, and the
                // display is terminated last.
                if (recorder.eglInitialized) {
                    cleanup("unbind EGL") {
                        check(
                            EGL14.eglMakeCurrent(
                                recorder.eglDisplay,
                                EGL14.EGL_NO_SURFACE,
                                EGL14.EGL_NO_SURFACE,
                                EGL14.EGL_NO_CONTEXT
                            )
                        )
                    }
                    // These checks, together with the resets to the EGL_NO_ values, keep a
                    // repeated release from destroying the same handles twice.
                    if (recorder.eglSurface != EGL14.EGL_NO_SURFACE) {
                        cleanup("EGL surface") {
                            check(EGL14.eglDestroySurface(recorder.eglDisplay, recorder.eglSurface))
                            recorder.eglSurface = EGL14.EGL_NO_SURFACE
                        }
                    }
                    if (recorder.eglContext != EGL14.EGL_NO_CONTEXT) {
                        cleanup("EGL context") {
                            check(EGL14.eglDestroyContext(recorder.eglDisplay, recorder.eglContext))
                            recorder.eglContext = EGL14.EGL_NO_CONTEXT
                        }
                    }
                    cleanup("EGL display") {
                        check(EGL14.eglTerminate(recorder.eglDisplay))
                        recorder.eglDisplay = EGL14.EGL_NO_DISPLAY
                    }
                    // Frees this thread's EGL state once the display has been terminated.
                    cleanup("EGL thread") { check(EGL14.eglReleaseThread()) }
                }
                cleanup("codec surface") {
                    recorder.inputSurface?.release()
                    recorder.inputSurface = null
                }
                // Pending queues are cleared with no guard, so they are emptied even when earlier
                // steps failed.
                recorder.pendingAudioFrames.clear()
                recorder.pendingSamples.clear()
                // Null when every wrapped step succeeded.
                recorder.failure = cleanupFailure
            }
        }
    }
}
