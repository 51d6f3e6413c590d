/*
 * Draws a 2D texture into the current framebuffer's viewport. setup builds the shader program on
 * the GL thread that owns the context; draw takes optional texture coordinates (four x,y pairs,
 * default the whole texture) and fits the source into the viewport by the scale mode: STRETCH fills
 * it, CENTER_CROP fills it and cuts the overflow, FIT_CENTER shows the whole source with bars.
 */
package com.yy.yycampro.egl.core

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class GlBlitter(private val logger: GlLogger) {

    /** Linked shader program with its attribute and uniform locations. */
    class Program(val id: Int, val aPosition: Int, val aTexCoord: Int, val uTexture: Int) {
        fun release() = GLES20.glDeleteProgram(id)
    }

    var program: Program? = null

    private val positions: FloatBuffer = floatBuffer(8)
    /**
     * Holds four x,y corner pairs in the same order as the positions written in draw: bottom-left,
     * bottom-right, top-left, top-right. That order maps the whole texture onto the quad, and the
     * buffer is rewound after filling so GL reads from its start.
     */
    private val defaultUv: FloatBuffer = floatBuffer(8).apply {
        put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)).position(0)
    }

    fun setup() {
        // A second call keeps the existing program, so calling setup again is harmless.
        if (program != null) return
        val vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        val id = GLES20.glCreateProgram()
        GLES20.glAttachShader(id, vertex)
        GLES20.glAttachShader(id, fragment)
        GLES20.glLinkProgram(id)
        // Deleting right after linking only marks the shaders; GL frees them when the program is
        // deleted.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0)
        // On a failed link the program is deleted and error() throws IllegalStateException with
        // the info log, leaving program null.
        if (status[0] != GLES20.GL_TRUE) {
            val info = GLES20.glGetProgramInfoLog(id)
            GLES20.glDeleteProgram(id)
            error("GlBlitter link failed: $info")
        }
        program = Program(
            id,
            GLES20.glGetAttribLocation(id, "aPosition"),
            GLES20.glGetAttribLocation(id, "aTexCoord"),
            GLES20.glGetUniformLocation(id, "uTexture"),
        )
        logger.log(GlLogLevel.DEBUG, TAG) { "program created id=$id" }
    }

    fun draw(
        sourceTexture: Int,
        sourceWidth: Int,
        sourceHeight: Int,
        viewportWidth: Int,
        viewportHeight: Int,
        matrix: FloatBuffer?,
        scaleMode: GlScaleMode,
    ) {
        // Draw works without an explicit setup: the first draw builds the program on the calling
        // thread.
        val p = program ?: run { setup(); program!! }
        var sx = 1f
        var sy = 1f
        // For a 1920x1080 source (aspect 1.778) in a 1080x1920 viewport (0.5625), wider is true.
        // CENTER_CROP sets sx to 3.16, so the quad overflows sideways and is cut. FIT_CENTER sets
        // sy to 0.316, leaving bars above and below. A zero or negative size keeps the 1,1 quad,
        // the same as STRETCH.
        if (scaleMode != GlScaleMode.STRETCH && sourceWidth > 0 && sourceHeight > 0 && viewportWidth > 0 && viewportHeight > 0) {
            val sourceAspect = sourceWidth.toFloat() / sourceHeight
            val viewAspect = viewportWidth.toFloat() / viewportHeight
            val wider = sourceAspect > viewAspect
            if ((scaleMode == GlScaleMode.CENTER_CROP) == wider) sx = sourceAspect / viewAspect else sy = viewAspect / sourceAspect
        }
        // The shared positions buffer is rewritten on every draw, so one instance must not draw
        // from two threads at once.
        positions.clear()
        positions.put(floatArrayOf(-sx, -sy, sx, -sy, -sx, sy, sx, sy)).position(0)
        // A caller's matrix buffer must hold at least eight floats and is rewound to position 0
        // here.
        val uv = matrix ?: defaultUv
        uv.position(0)
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight)
        GLES20.glUseProgram(p.id)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTexture)
        GLES20.glUniform1i(p.uTexture, 0)
        GLES20.glEnableVertexAttribArray(p.aPosition)
        GLES20.glVertexAttribPointer(p.aPosition, 2, GLES20.GL_FLOAT, false, 0, positions)
        GLES20.glEnableVertexAttribArray(p.aTexCoord)
        GLES20.glVertexAttribPointer(p.aTexCoord, 2, GLES20.GL_FLOAT, false, 0, uv)
        // Four strip vertices form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // The attributes, texture and program are unbound afterwards so later GL code on this
        // context does not inherit them.
        GLES20.glDisableVertexAttribArray(p.aPosition)
        GLES20.glDisableVertexAttribArray(p.aTexCoord)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // A failed compile deletes the shader and throws with the compile log.
        if (status[0] != GLES20.GL_TRUE) {
            val info = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            error("GlBlitter compile failed: $info")
        }
        return shader
    }

    private companion object {
        const val TAG = "GlBlitter"

        const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """

        const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """

        /**
         * Four bytes per float, in native order, in a direct buffer that glVertexAttribPointer can
         * read.
         */
        fun floatBuffer(size: Int): FloatBuffer =
            ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
    }
}
