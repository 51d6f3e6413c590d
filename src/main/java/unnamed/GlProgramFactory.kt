/*
 * Compiles a vertex shader and a fragment shader, links them into a GL program and wraps the
 * program with its attribute and uniform locations in a GlProgram. compileShader and checkLocation
 * throw on failure. The catch and finally blocks in createProgram then delete whatever handles
 * were made, so a failed build leaves no program behind. The shader objects are released whether
 * linking succeeds or not. Every call needs a current GLES 2 context on the calling thread.
 */
package unnamed

import android.opengl.GLES20
import com.yy.yycampro.egl.core.GlLogger

internal object GlProgramFactory {
    @JvmStatic
    fun createProgram(
        vertexShader: String,
        fragmentShader: String,
        vMatrixUniform: String,
        label: String,
        glLogger: GlLogger
    ): GlProgram {
        val registry = GlShaderScope(glLogger, "GlShaderPrograms")
        // Handles start at 0, the GL value for no object, so the cleanup blocks can tell which
        // objects were actually created.
        var vertexHandle = 0
        var fragmentHandle = 0
        var programHandle = 0
        try {
            vertexHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader, label)
            fragmentHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader, label)
            programHandle = GLES20.glCreateProgram()
            if (programHandle == 0) {
                error("$label 创建 program 失败")
            }

            // The shaders stay attached, so deleting them in finally only flags them, and GL frees
            // them when the program itself is deleted.
            GLES20.glAttachShader(programHandle, vertexHandle)
            GLES20.glAttachShader(programHandle, fragmentHandle)
            GLES20.glLinkProgram(programHandle)

            val linkStatus = IntArray(1)
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] != GLES20.GL_TRUE) {
                val info = GLES20.glGetProgramInfoLog(programHandle)
                error("$label link failed: $info")
            }

            // Every program must expose aPosition, aTexCoord, the given matrix uniform and
            // uTexture, and a name that is missing or optimised out stops the build.
            val aPositionHandle = GLES20.glGetAttribLocation(programHandle, "aPosition")
            checkLocation(aPositionHandle, "aPosition")
            val aTextureCoordHandle = GLES20.glGetAttribLocation(programHandle, "aTexCoord")
            checkLocation(aTextureCoordHandle, "aTexCoord")
            val uVMatrixHandle = GLES20.glGetUniformLocation(programHandle, vMatrixUniform)
            checkLocation(uVMatrixHandle, vMatrixUniform)
            val uTextureHandle = GLES20.glGetUniformLocation(programHandle, "uTexture")
            checkLocation(uTextureHandle, "uTexture")

            val result = GlProgram(
                programHandle,
                aPositionHandle,
                aTextureCoordHandle,
                uVMatrixHandle,
                uTextureHandle,
                glLogger
            )
            glLogger.trace("$label 创建")
            // Deleting the program, with a GL error check, is queued on the scope instead of being
            // done here.
            registry.add {
                GLES20.glDeleteProgram(programHandle)
                checkGlError("删除$label")
            }

            return result
        } catch (e: Throwable) {
            // If logging fails, that error is attached as suppressed, so the original error is
            // still the one rethrown.
            try {
                glLogger.trace("$label 创建失败")
            } catch (err: Throwable) {
                e.addSuppressed(err)
            }

            // Only a program that was created is deleted, because compileShader already deleted
            // its own shader when compiling failed.
            if (programHandle != 0) {
                GLES20.glDeleteProgram(programHandle)
            }

            throw e
        } finally {
            if (vertexHandle != 0) {
                GLES20.glDeleteShader(vertexHandle)
            }

            if (fragmentHandle != 0) {
                GLES20.glDeleteShader(fragmentHandle)
            }
        }
    }

    @JvmStatic
    fun compileShader(type: Int, source: String, label: String): Int {
        val shader = GLES20.glCreateShader(type)
        if (shader == 0) {
            error("$label 创建 shader 失败")
        }

        // success stays false on any exception, so finally deletes the shader and the caller never
        // gets a handle to a failed shader.
        var success = false
        try {
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] != GLES20.GL_TRUE) {
                val info = GLES20.glGetShaderInfoLog(shader)
                error("$label compile failed: $info")
            }
            success = true
            return shader
        } finally {
            if (!success) {
                GLES20.glDeleteShader(shader)
            }
        }
    }

    @JvmStatic
    fun checkLocation(location: Int, name: String) {
        // GL returns -1 for a name it cannot find, so any negative location counts as missing.
        if (location >= 0) return
        error("着色器缺少必需变量 $name")
    }
}
