/*
 * The producer side of a recording: on the producer's GL thread, writeFrame copies each texture
 * frame into one of three textures of the producer's share group, so the export thread's shared
 * context can read it. The newest copy is published for take; a slot being published or read is
 * never written, so the consumer always reads a complete copy. A newer frame replaces an untaken
 * one. The frame's own timestamp is not used: like the recorded audio, a copy is stamped with
 * System.nanoTime when published, so both tracks share one clock. shutdown stops the copying; the
 * GL objects are deleted on the producer thread (at once if it calls shutdown, otherwise at its
 * next frame).
 */
package unnamed

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.GLES20
import java.nio.FloatBuffer

class FrameProducer(private val eglContext: EGLContext) {

    /** A published copy: the texture of slot, its size and its System.nanoTime stamp. */
    class Frame(val slot: Int, val textureId: Int, val width: Int, val height: Int, val timestampNs: Long)

    private val lock = Any()
    private var closed = false
    private var latest: Frame? = null
    private var readingSlot = -1

    /** Called on the producer thread after each published frame. */
    @Volatile
    var onFrameAvailable: (() -> Unit)? = null

    // Producer-thread GL objects.
    private var renderer: DefaultHandler? = null
    private var framebuffer = 0
    private val textures = IntArray(SLOTS)
    private val widths = IntArray(SLOTS)
    private val heights = IntArray(SLOTS)

    fun writeFrame(
        textureId: Int, textureTarget: Int,
        texCoords: FloatBuffer?,
        width: Int, height: Int,
        @Suppress("UNUSED_PARAMETER") timestampNs: Long,
        frameIndex: Long
    ) {
        val slot = synchronized(lock) {
            if (closed) null
            else (0 until SLOTS).first { it != latest?.slot && it != readingSlot }
        }
        if (slot == null) {
            releaseGl()
            return
        }
        val drawer = renderer ?: DefaultHandler().also {
            check(it.init()) { "recording copy renderer init failed" }
            renderer = it
        }
        if (framebuffer == 0) {
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            framebuffer = ids[0]
        }
        if (textures[slot] == 0 || widths[slot] != width || heights[slot] != height) {
            allocate(slot, width, height)
        }
        // The producer's own framebuffer and viewport are restored after the copy.
        val previousFramebuffer = IntArray(1)
        val previousViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previousFramebuffer, 0)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, previousViewport, 0)
        try {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[slot], 0
            )
            GLES20.glViewport(0, 0, width, height)
            drawer.drawTexture(textureTarget, textureId, texCoords, width, height, width, height)
            check(drawer.lastError == GLES20.GL_NO_ERROR) { "frame $frameIndex copy failed: GL error ${drawer.lastError}" }
            // The copy must be complete before another context reads the texture.
            GLES20.glFinish()
        } finally {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer[0])
            GLES20.glViewport(previousViewport[0], previousViewport[1], previousViewport[2], previousViewport[3])
        }
        synchronized(lock) {
            if (closed) return
            latest = Frame(slot, textures[slot], width, height, System.nanoTime())
        }
        onFrameAvailable?.invoke()
    }

    /** The newest untaken copy, which stays unwritten until release is called for it. */
    fun take(): Frame? = synchronized(lock) {
        latest?.also {
            latest = null
            readingSlot = it.slot
        }
    }

    fun release(frame: Frame) {
        synchronized(lock) { if (readingSlot == frame.slot) readingSlot = -1 }
    }

    fun shutdown() {
        synchronized(lock) {
            closed = true
            latest = null
        }
        if (EGL14.eglGetCurrentContext() == eglContext) releaseGl()
    }

    private fun allocate(slot: Int, width: Int, height: Int) {
        if (textures[slot] == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            textures[slot] = ids[0]
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[slot])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        widths[slot] = width
        heights[slot] = height
    }

    /** Producer thread only; a second call finds nothing left to delete. */
    private fun releaseGl() {
        renderer?.release()
        renderer = null
        if (framebuffer != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
        framebuffer = 0
        for (slot in 0 until SLOTS) {
            if (textures[slot] != 0) GLES20.glDeleteTextures(1, intArrayOf(textures[slot]), 0)
            textures[slot] = 0
        }
    }

    private companion object {
        const val SLOTS = 3
    }
}
