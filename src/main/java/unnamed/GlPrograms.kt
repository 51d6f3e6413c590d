/*
 * Compiles a vertex and a fragment shader and links them into a program on the current GL context,
 * the way GlBlitter.setup does, and returns it with its aPosition, aTexCoord and uTexture locations.
 * A compile or link failure is logged under the given label, everything created so far is deleted,
 * and null is returned. The transform uniform is looked up once so a shader that lacks it shows up
 * in the log.
 */
package unnamed

import android.opengl.GLES20
import com.yy.yycampro.egl.core.GlBlitter
import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.egl.core.GlLogger

object GlPrograms {
    private const val TAG = "GlPrograms"

    fun create(
        vertexSrc: String,
        fragmentSrc: String,
        transformUniform: String,
        label: String,
        logger: GlLogger
    ): GlBlitter.Program? {
        val vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSrc, label, logger)
        if (vertex == 0) return null
        val fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSrc, label, logger)
        if (fragment == 0) {
            GLES20.glDeleteShader(vertex)
            return null
        }
        val id = GLES20.glCreateProgram()
        GLES20.glAttachShader(id, vertex)
        GLES20.glAttachShader(id, fragment)
        GLES20.glLinkProgram(id)
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(id, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            val info = GLES20.glGetProgramInfoLog(id)
            GLES20.glDeleteProgram(id)
            logger.log(GlLogLevel.ERROR, TAG) { "$label link failed: $info" }
            return null
        }
        val transform = GLES20.glGetUniformLocation(id, transformUniform)
        logger.log(GlLogLevel.DEBUG, TAG) { "$label created id=$id $transformUniform=$transform" }
        return GlBlitter.Program(
            id,
            GLES20.glGetAttribLocation(id, "aPosition"),
            GLES20.glGetAttribLocation(id, "aTexCoord"),
            GLES20.glGetUniformLocation(id, "uTexture"),
        )
    }

    private fun compile(type: Int, source: String, label: String, logger: GlLogger): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            val info = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            logger.log(GlLogLevel.ERROR, TAG) { "$label compile failed: $info" }
            return 0
        }
        return shader
    }
}
