/*
 * Tears down the screen-record composite source in one of two passes, chosen by mode. Mode 0 frees
 * GL objects (the composer's resources and the input texture) while the recording EGL context is
 * current. Any other mode releases the display, the surfaces and the EGL objects. Each handle in
 * source is cleared only after its release succeeds. A failed step calls
 * error (IllegalStateException), returns null and leaves the remaining handles in place. GL
 * deletion in mode 0 needs the context that the other mode destroys.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.hardware.display.VirtualDisplay
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.Surface
import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordFixedCanvasComposer
import com.yy.yycampro.home.main.screenrecord.ThunderScreenRecordCompositeVideoSource

/**
 * Invoking it runs the pass chosen by mode. A null result marks failure and Unit marks completion.
 */
internal class CompositeCleanupTask(private val source: ThunderScreenRecordCompositeVideoSource, private val mode: Int) : () -> Unit? {
    public override operator fun invoke(): Unit? {
        when (mode) {
            0 -> {
                val previousContext: EGLContext? = source.eglContext
                // Because && short-circuits, ensureEglCurrent is called only when a real context
                // exists.
                val restored: Boolean = previousContext != null && previousContext != EGL14.EGL_NO_CONTEXT && source.ensureEglCurrent()
                if (!restored) {
                    // Without a current context, a live texture id or eglReady means GL objects
                    // remain that cannot be deleted here, so they are kept.
                    if (source.textureId != 0 || source.eglReady) {
                        error("无法切回录屏EGL，保留GL资源以待真实清理")
                        return null
                    }
                    // The composer holds nothing outside GL that could be released here; its GL
                    // objects go with the context.
                } else {
                    val composer: ScreenRecordFixedCanvasComposer = source.composer
                    composer.release()
                    // The error is checked right after release, so a GL failure stops the pass
                    // before the input texture is deleted.
                    if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
                        error("录屏composer GL清理失败")
                        return null
                    }
                    val textureId: Int = source.textureId
                    if (textureId != 0) {
                        GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
                        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
                            error("录屏输入texture清理失败")
                            return null
                        }
                        // The id is zeroed only after deletion succeeded, so a retry still sees
                        // it.
                        source.textureId = 0
                    }
                }
                // This runs on both success paths. Any failing step returns earlier and leaves
                // eglReady set.
                source.eglReady = false
            }

            else -> {
                // The display, input surface and surface texture are released and nulled without
                // any failure check.
                val virtualDisplay: VirtualDisplay? = source.virtualDisplay
                (virtualDisplay)?.release()
                source.virtualDisplay = null
                val inputSurface: Surface? = source.inputSurface
                (inputSurface)?.release()
                source.inputSurface = null
                val surfaceTexture: SurfaceTexture? = source.surfaceTexture
                (surfaceTexture)?.release()
                source.surfaceTexture = null
                if (source.eglInitialized) {
                    // The context is unbound from this thread first, because EGL does not destroy
                    // a context that is still current.
                    val unbound: Boolean = EGL14.eglMakeCurrent(source.eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                    if (!unbound) {
                        error("录屏EGL解绑失败")
                        return null
                    }
                    val eglSurface: EGLSurface? = source.eglSurface
                    if (eglSurface != null && eglSurface != EGL14.EGL_NO_SURFACE) {
                        val destroyedSurface: Boolean = EGL14.eglDestroySurface(source.eglDisplay, source.eglSurface)
                        if (!destroyedSurface) {
                            error("录屏eglDestroySurface失败")
                            return null
                        }
                        source.eglSurface = EGL14.EGL_NO_SURFACE
                    }
                    val eglContext: EGLContext? = source.eglContext
                    if (eglContext != null && eglContext != EGL14.EGL_NO_CONTEXT) {
                        val destroyedContext: Boolean = EGL14.eglDestroyContext(source.eglDisplay, source.eglContext)
                        if (!destroyedContext) {
                            error("录屏eglDestroyContext失败")
                            return null
                        }
                        source.eglContext = EGL14.EGL_NO_CONTEXT
                    }
                    // eglReleaseThread drops this thread's EGL state before eglTerminate frees the
                    // display. eglInitialized is cleared only after both succeed.
                    val threadStateReleased: Boolean = EGL14.eglReleaseThread()
                    if (!threadStateReleased) {
                        error("录屏eglReleaseThread失败")
                        return null
                    }
                    val terminated: Boolean = EGL14.eglTerminate(source.eglDisplay)
                    if (!terminated) {
                        error("录屏eglTerminate失败")
                        return null
                    }
                    source.eglInitialized = false
                }
                // Every EGL handle is reset to its no-object value, even when eglInitialized was
                // already false.
                source.eglReady = false
                source.eglDisplay = EGL14.EGL_NO_DISPLAY
                source.eglSurface = EGL14.EGL_NO_SURFACE
                source.eglContext = EGL14.EGL_NO_CONTEXT
                source.eglConfig = null
            }
        }
        // Unit marks a completed pass, and every failure above returned null.
        return Unit
    }
}
