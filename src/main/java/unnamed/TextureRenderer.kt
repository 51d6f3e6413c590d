/*
 * Draws one texture, 2D or external OES, over the whole current viewport with a textured quad.
 * init builds the two shader programs on the GL thread that owns the context and reports whether
 * that worked; release (also named destroy) deletes them. drawTexture takes optional texture
 * coordinates (four u,v pairs in triangle-strip order, default the whole texture), applies the
 * horizontal and vertical flip flags to them and records the GL error of the draw in lastError
 * (0 when it succeeded). The callers set the viewport to the destination themselves, so the
 * source and destination sizes only go into the failure logs. Failures are reported to logSink.
 */
package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Both programs share one vertex shader and differ only in the sampler type of the fragment
 * shader, so one drawTexture path serves both texture targets. A program field of 0 means "not
 * built": init fills it, release resets it, and drawTexture refuses to draw with it. init and
 * every later call must run on the thread whose GL context created the programs.
 */
open class TextureRenderer(private val logSink: LogSink) {
    /**
     * Read on every drawTexture call, so a change takes effect on the next draw without touching
     * any buffer.
     */
    var flipHorizontal = false
    var flipVertical = false
    /**
     * Holds GL_INVALID_OPERATION when drawTexture ran before init, otherwise whatever glGetError
     * reported after the last draw.
     */
    var lastError = 0
        private set

    private var program2d = 0
    private var programOes = 0
    /**
     * A quad covering clip space in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right. DEFAULT_UV follows the same order.
     */
    private val positions = floatBuffer(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f))
    /**
     * Reused on every draw and overwritten with the eight final coordinates, so no buffer is
     * allocated per frame.
     */
    private val uv = floatBuffer(FloatArray(8))

    fun init(): Boolean {
        return try {
            // Linking only when the field is 0 lets init be called again without rebuilding
            // programs that already exist.
            if (program2d == 0) program2d = link(FRAGMENT_2D)
            if (programOes == 0) programOes = link(FRAGMENT_OES)
            true
        } catch (e: Exception) {
            logSink.logError(TAG, "init failed", e)
            // If the OES link fails after the 2D link worked, this also deletes the 2D program, so
            // a failed init always leaves both fields at 0.
            release()
            false
        }
    }

    fun drawTexture(
        textureTarget: Int,
        textureId: Int,
        texCoords: FloatBuffer?,
        srcWidth: Int,
        srcHeight: Int,
        dstWidth: Int,
        dstHeight: Int,
    ) {
        // Any target other than GL_TEXTURE_EXTERNAL_OES is drawn with the 2D program.
        val program = if (textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES) programOes else program2d
        if (program == 0) {
            lastError = GLES20.GL_INVALID_OPERATION
            logSink.logError(TAG, "drawTexture before init", IllegalStateException("no program"))
            return
        }
        for (i in 0 until 8) {
            // A buffer with fewer than eight floats is ignored as a whole in favour of DEFAULT_UV.
            // The absolute get(i) reads from index 0 whatever the buffer's position. With
            // flipHorizontal on, a u of 0.25 becomes 0.75.
            var value = if (texCoords != null && texCoords.limit() >= 8) texCoords.get(i) else DEFAULT_UV[i]
            // Even indices are u, odd ones v.
            if (i % 2 == 0 && flipHorizontal) value = 1f - value
            if (i % 2 == 1 && flipVertical) value = 1f - value
            uv.put(i, value)
        }
        // glVertexAttribPointer reads client arrays from the buffer's current position, so both
        // buffers are rewound first.
        positions.position(0)
        uv.position(0)
        GLES20.glUseProgram(program)
        val aPosition = GLES20.glGetAttribLocation(program, "aPosition")
        val aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(textureTarget, textureId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        GLES20.glEnableVertexAttribArray(aPosition)
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positions)
        GLES20.glEnableVertexAttribArray(aTexCoord)
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, uv)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glDisableVertexAttribArray(aTexCoord)
        // Unbinding the texture and program leaves nothing of this draw bound for the caller's
        // next GL calls.
        GLES20.glBindTexture(textureTarget, 0)
        GLES20.glUseProgram(0)
        // glGetError returns a flag that may also come from earlier GL calls made since the last
        // check, not only from this draw.
        lastError = GLES20.glGetError()
        if (lastError != GLES20.GL_NO_ERROR) {
            logSink.logError(
                TAG,
                "drawTexture error=0x${Integer.toHexString(lastError)} src=${srcWidth}x$srcHeight dst=${dstWidth}x$dstHeight",
                IllegalStateException("GL error $lastError"),
            )
        }
    }

    fun release() {
        if (program2d != 0) GLES20.glDeleteProgram(program2d)
        if (programOes != 0) GLES20.glDeleteProgram(programOes)
        program2d = 0
        programOes = 0
    }

    fun destroy() = release()

    private fun link(fragmentSource: String): Int {
        val vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX)
        val fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource)
        val id = GLES20.glCreateProgram()
        GLES20.glAttachShader(id, vertex)
        GLES20.glAttachShader(id, fragment)
        GLES20.glLinkProgram(id)
        // Shaders that are still attached stay alive until their program is deleted, so only the
        // program id needs to be kept.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            val info = GLES20.glGetProgramInfoLog(id)
            // The failed program is deleted here, before the exception reaches init's catch.
            GLES20.glDeleteProgram(id)
            throw IllegalStateException("link failed: $info")
        }
        return id
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            val info = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw IllegalStateException("compile failed: $info")
        }
        return shader
    }

    private companion object {
        const val TAG = "TextureRenderer"

        val DEFAULT_UV = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)

        const val VERTEX = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """

        const val FRAGMENT_2D = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """

        const val FRAGMENT_OES = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            varying vec2 vTexCoord;
            uniform samplerExternalOES uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """

        /**
         * GL reads vertex data from native memory, hence the direct, native-order buffer, rewound
         * to 0 so reads start at the first value.
         */
        fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values)
                position(0)
            }
    }
}
