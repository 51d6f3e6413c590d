/*
 * Reads the current EGL and GL binding state of the calling thread, so a renderer that hands the
 * GL context to other code can check the context is unchanged afterwards and restore the
 * framebuffer and viewport it had.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20

object EglStateTracker {
    /** A bound framebuffer with the viewport (x, y, width, height) set for it. */
    class FramebufferState(val framebuffer: Int, val viewport: IntArray)

    fun captureFramebufferState(): FramebufferState {
        val binding = IntArray(1)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0)
        val viewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
        return FramebufferState(binding[0], viewport)
    }

    /** Binds the framebuffer again and sets its viewport; false if GL reports an error. */
    fun restoreFramebufferState(state: FramebufferState): Boolean {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, state.framebuffer)
        val v = state.viewport
        GLES20.glViewport(v[0], v[1], v[2], v[3])
        return GLES20.glGetError() == GLES20.GL_NO_ERROR
    }

    /** The thread the state is read on. */
    fun currentId(): Long = Thread.currentThread().id

    fun currentDisplay(): EGLDisplay? = EGL14.eglGetCurrentDisplay().takeIf { it != EGL14.EGL_NO_DISPLAY }

    fun currentContext(): EGLContext? = EGL14.eglGetCurrentContext().takeIf { it != EGL14.EGL_NO_CONTEXT }

    fun currentDrawSurface(): EGLSurface? = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW).takeIf { it != EGL14.EGL_NO_SURFACE }

    fun currentReadSurface(): EGLSurface? = EGL14.eglGetCurrentSurface(EGL14.EGL_READ).takeIf { it != EGL14.EGL_NO_SURFACE }
}
