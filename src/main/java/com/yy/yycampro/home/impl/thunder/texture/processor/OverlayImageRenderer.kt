/*
 * Draws textured quads over the current GL framebuffer using one shader program that rotates each
 * quad about its own center and fades it by a per-image alpha. init() must run with a GL context
 * current: it links the program and allocates two shared 8-float buffers. drawImages() then
 * refills those buffers for every image, sets the uniforms and draws a four-vertex strip.
 * release() deletes the program. An image whose key has a projected quad is drawn at those corners
 * unrotated; any other image has its normalized rectangle mapped to NDC and rotated by
 * rotationDegrees.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import tv.athena.klog.api.KLog
import unnamed.ImageInfo
import unnamed.OverlayImageDrawGeometry
import unnamed.toFloatBuffer

class OverlayImageRenderer {

    /**
     * Linked program handle. Zero means init() failed or release() ran, and then drawImages()
     * draws nothing and isReady() is false.
     */
    private var programId = 0

    /**
     * Reused for every image. Each holds 8 floats (four 2D vertices), so every geometry array
     * written into it must have exactly 8 entries.
     */
    private var vertexBuffer: FloatBuffer? = null
    private var texCoordBuffer: FloatBuffer? = null

    fun init() {
        // Rotation happens in aspect-corrected space. x is multiplied by width/height before
        // rotating and divided back after, so on a 1080x1920 surface (ratio 0.5625) the quad turns
        // rigidly instead of shearing, because NDC x and y span different pixel lengths.
        val vertexShaderCode = """
        attribute vec4 aPosition;
        attribute vec2 aTexCoord;
        varying vec2 vTexCoord;
        
        uniform float uRotation;    // 旋转角度（弧度）
        uniform vec2 uCenter;       // 旋转中心点（NDC 坐标）
        uniform float uAspectRatio; // 屏幕宽高比 = width / height
        
        void main() {
            // 1. 将顶点平移到以旋转中心为原点
            vec2 pos = aPosition.xy - uCenter;
            
            // 2. 补偿屏幕宽高比（将坐标转换到正方形空间）
            pos.x *= uAspectRatio;
            
            // 3. 应用旋转变换（2D 旋转矩阵）
            float cosR = cos(uRotation);
            float sinR = sin(uRotation);
            vec2 rotatedPos;
            rotatedPos.x = pos.x * cosR - pos.y * sinR;
            rotatedPos.y = pos.x * sinR + pos.y * cosR;
            
            // 4. 恢复屏幕宽高比
            rotatedPos.x /= uAspectRatio;
            
            // 5. 平移回原位置
            vec2 finalPos = rotatedPos + uCenter;
            
            gl_Position = vec4(finalPos, 0.0, 1.0);
            vTexCoord = aTexCoord;
        }
    """.trimIndent()

        // Output alpha is texture alpha times uAlpha. With the SRC_ALPHA, ONE_MINUS_SRC_ALPHA
        // blend set in drawImages(), this fades the whole image uniformly.
        val fragmentShaderCode = """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform float uAlpha;
            varying vec2 vTexCoord;
            
            void main() {
                vec4 color = texture2D(uTexture, vTexCoord);
                gl_FragColor = vec4(color.rgb, color.a * uAlpha);
            }
        """.trimIndent()

        // Any failure leaves programId at 0; the buffers are allocated regardless.
        programId = run program@{
            val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode)
            if (vertexShader == 0) return@program 0

            val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode)
            // Every early exit deletes the shader objects it has already created before returning
            // 0.
            if (fragmentShader == 0) {
                GLES20.glDeleteShader(vertexShader)
                return@program 0
            }

            val program = GLES20.glCreateProgram()
            if (program == 0) {
                GLES20.glDeleteShader(vertexShader)
                GLES20.glDeleteShader(fragmentShader)
                return@program 0
            }
            GLES20.glAttachShader(program, vertexShader)
            GLES20.glAttachShader(program, fragmentShader)
            GLES20.glLinkProgram(program)

            var linkStatus = IntArray(1)
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] == 0) {
                KLog.e(TAG, "Failed to link program: ${GLES20.glGetProgramInfoLog(program)}")
                GLES20.glDeleteProgram(program)
                GLES20.glDeleteShader(vertexShader)
                GLES20.glDeleteShader(fragmentShader)
                return@program 0
            }

            // Once linked, attached shaders can be deleted. GL only flags them and frees them
            // together with the program.
            GLES20.glDeleteShader(vertexShader)
            GLES20.glDeleteShader(fragmentShader)
            program
        }

        // 32 direct bytes hold 8 four-byte floats. Direct buffers let glVertexAttribPointer read
        // the memory natively.
        vertexBuffer = ByteBuffer.allocateDirect(32).toFloatBuffer()
        texCoordBuffer = ByteBuffer.allocateDirect(32).toFloatBuffer()
    }

    fun drawImages(images: Collection<ImageInfo>, surfaceWidth: Int, surfaceHeight: Int, projectedQuads: Map<String, QuadProjector.ProjectedQuad>?) {
        // The early exit happens before blending is enabled, so GL state is untouched when nothing
        // can be drawn.
        if (programId == 0 || images.isEmpty()) {
            return
        }

        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // Images not marked visible, or with texture 0, are skipped without logging.
        val visibleImages = images.filter { it.visible && it.textureId != 0 }
        GLES20.glUseProgram(programId)

        val posHandle = GLES20.glGetAttribLocation(programId, "aPosition")
        val texHandle = GLES20.glGetAttribLocation(programId, "aTexCoord")
        val textureHandle = GLES20.glGetUniformLocation(programId, "uTexture")
        val alphaHandle = GLES20.glGetUniformLocation(programId, "uAlpha")
        val uRotation = GLES20.glGetUniformLocation(programId, "uRotation")
        val uCenter = GLES20.glGetUniformLocation(programId, "uCenter")
        val uAspectRatio = GLES20.glGetUniformLocation(programId, "uAspectRatio")
        // A non-positive height falls back to 1, which makes the shader's aspect correction a
        // no-op.
        val aspectRatio = if (surfaceHeight > 0) {
            surfaceWidth.toFloat() / surfaceHeight.toFloat()
        } else {
            1f
        }

        for (image in visibleImages) {
            val projectedQuad = projectedQuads?.get(image.key)
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, image.textureId)

            // Camera mode passes rotation 0, so the shader's translate, rotate and translate-back
            // leaves each vertex where it is. The center is still the mean of the corners: x
            // values -1, 1, -1, 1 give centerX 0.
            val geometry = if (projectedQuad != null) {
                val ndcVertices = projectedQuad.toNdcArray()
                // copyOf(8) always returns 8 floats, truncating or zero-padding, to match the
                // 8-float buffer.
                // The corners keep their own UVs (left-bottom (0, 0) to right-top (1, 1)) in the
                // same lb, rb, lt, rt order as the positions.
                val texCoords = projectedQuad.vertices.flatMap { listOf(it.uv.u, it.uv.v) }.toFloatArray()
                var centerX = 0f
                var i = 0
                // Even indices are x components and odd indices are y, so the two loops average
                // each axis separately.
                while (i < ndcVertices.size) {
                    centerX += ndcVertices[i]
                    i += 2
                }
                centerX /= ndcVertices.size / 2
                var centerY = 0f
                var j = 1
                while (j < ndcVertices.size) {
                    centerY += ndcVertices[j]
                    j += 2
                }
                centerY /= ndcVertices.size / 2
                OverlayImageDrawGeometry(
                    vertexCoordinates = ndcVertices,
                    textureCoordinates = texCoords,
                    rotationRadians = 0f,
                    centerX = centerX,
                    centerY = centerY
                )
            } else {
                // Image coordinates run 0..1 from the top-left and are mapped to NDC with y
                // flipped. x=0.25, width=0.5 gives x1=-0.5, x2=0.5; y=0.1, height=0.2 gives
                // y1=0.8, y2=0.4.
                val x1 = image.x * 2f - 1f
                val y1 = 1f - image.y * 2f
                val x2 = (image.x + image.width) * 2f - 1f
                val y2 = 1f - (image.y + image.height) * 2f
                // The order bottom-left, bottom-right, top-left, top-right forms two triangles as
                // a strip, matching the four standard texture coordinates.
                OverlayImageDrawGeometry(
                    vertexCoordinates = floatArrayOf(x1, y2, x2, y2, x1, y1, x2, y1),
                    textureCoordinates = STANDARD_TEX_COORDS.copyOf(8),
                    rotationRadians = Math.toRadians(image.rotationDegrees.toDouble()).toFloat(),
                    centerX = (x1 + x2) / 2f,
                    centerY = (y1 + y2) / 2f
                )
            }

            // Logs at most once per second across all images and calls.
            val now = System.currentTimeMillis()
            if (now - lastLogTimeMillis > 1000) {
                lastLogTimeMillis = now
                KLog.d(
                    TAG,
                    "drawSingleImage: mode=${if (projectedQuad != null) "camera" else "legacy"} " +
                        "texture=(${image.x}, ${image.y}, ${image.width}, ${image.height}) " +
                        "vertices=${geometry.vertexCoordinates.contentToString()} " +
                        "rotationRadians=${geometry.rotationRadians} aspectRatio=$aspectRatio"
                )
            }

            (vertexBuffer as? java.nio.FloatBuffer)?.apply {
                // clear() and position(0) make GL read the fresh 8 floats from the start of the
                // buffer.
                clear()
                put(geometry.vertexCoordinates)
                position(0)
            }
            (texCoordBuffer as? java.nio.FloatBuffer)?.apply {
                clear()
                put(geometry.textureCoordinates)
                position(0)
            }

            // Attributes are enabled for each image but disabled only once, after the loop.
            GLES20.glEnableVertexAttribArray(posHandle)
            GLES20.glVertexAttribPointer(posHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
            GLES20.glEnableVertexAttribArray(texHandle)
            GLES20.glVertexAttribPointer(texHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)
            // Sampler unit 0 matches the GL_TEXTURE0 activated before binding.
            GLES20.glUniform1i(textureHandle, 0)
            GLES20.glUniform1f(alphaHandle, image.alpha)
            GLES20.glUniform1f(uRotation, geometry.rotationRadians)
            GLES20.glUniform2f(uCenter, geometry.centerX, geometry.centerY)
            GLES20.glUniform1f(uAspectRatio, aspectRatio)

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        }

        GLES20.glDisableVertexAttribArray(posHandle)
        GLES20.glDisableVertexAttribArray(texHandle)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    /**
     * Only the program is deleted and the buffers remain. init() must run again before drawing
     * resumes.
     */
    fun release() {
        if (programId != 0) {
            GLES20.glDeleteProgram(programId)
            programId = 0
        }
    }

    fun isReady(): Boolean {
        return programId != 0
    }

    private companion object {
        /** (0, 0) at the left-bottom to (1, 1) at the right-top, in lb, rb, lt, rt order. */
        private val STANDARD_TEX_COORDS = floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f)
        private const val TAG = "OverlayImageRenderer"

        /**
         * Returns a compiled shader handle, or 0 if creation or compilation fails; a compile
         * failure also logs the info log and deletes the shader.
         */
        private fun compileShader(type: Int, shaderCode: String): Int {
            val shader = GLES20.glCreateShader(type)
            if (shader == 0) {
                return 0
            }
            GLES20.glShaderSource(shader, shaderCode)
            GLES20.glCompileShader(shader)
            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
            if (compileStatus[0] == 0) {
                KLog.e(TAG, "Failed to compile shader: ${GLES20.glGetShaderInfoLog(shader)}")
                GLES20.glDeleteShader(shader)
                return 0
            }
            return shader
        }
    }

    /**
     * Starting at 0 means the first drawn image always logs.
     */
    private var lastLogTimeMillis: Long = 0
}
