/*
 * A GL program for drawing a textured quad: the fixed vertex shader passes aPosition through and
 * hands aTextureCoord to the fragment shader as vTexCoord. The program is compiled, linked and
 * made current on the first attribLocation call on the GL thread; release deletes it.
 */
package unnamed

import android.opengl.GLES20

class GlProgram {
    private var fragmentSource: String = ""
    private var programId: Int = 0

    fun setFragmentSource(source: String) {
        fragmentSource = source
    }

    /** Location of the named attribute, with the program in use. */
    fun attribLocation(name: String): Int {
        if (programId == 0) {
            programId = link(compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER), compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource))
        }
        GLES20.glUseProgram(programId)
        return GLES20.glGetAttribLocation(programId, name)
    }

    fun release() {
        if (programId != 0) GLES20.glDeleteProgram(programId)
        programId = 0
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        check(status[0] == GLES20.GL_TRUE) { "compile shader failed: " + GLES20.glGetShaderInfoLog(shader) }
        return shader
    }

    private fun link(vertex: Int, fragment: Int): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        check(status[0] == GLES20.GL_TRUE) { "link program failed: " + GLES20.glGetProgramInfoLog(program) }
        return program
    }

    private companion object {
        const val VERTEX_SHADER =
            "attribute vec4 aPosition;\nattribute vec2 aTextureCoord;\nvarying vec2 vTexCoord;\n\nvoid main()\n{\n    gl_Position = aPosition;\n    vTexCoord = aTextureCoord;\n}"
    }
}
