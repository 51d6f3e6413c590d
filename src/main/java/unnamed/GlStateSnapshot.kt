/*
 * Saves and restores a fixed slice of OpenGL ES 2.0 state. GlStateCapturer.capture reads the
 * framebuffer, viewport, program, array-buffer binding, color mask, the enabled flags of the
 * listed capabilities, and the 2D and external-OES bindings of texture unit 0 into a snapshot.
 * apply writes those same values back. Both must run on a thread where the same GL context is
 * current.
 */
package unnamed

import android.opengl.GLES11Ext
import android.opengl.GLES20

internal class GlStateSnapshot(
    val framebuffer: Int,
    val viewport: IntArray,
    val program: Int,
    val activeTexture: Int,
    val texture2d: Int,
    val textureExternal: Int,
    val vertexBuffer: Int,
    val colorMask: BooleanArray,
    val capabilityFlags: BooleanArray
) {
    /**
     * Texture bindings are restored on unit 0, where they were read. The captured active unit is
     * selected only afterwards, so the binds cannot land on another unit and the active unit ends
     * as it was.
     */
    fun apply() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
        GLES20.glUseProgram(program)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2d)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureExternal)
        GLES20.glActiveTexture(activeTexture)
        GLES20.glColorMask(
            colorMask[0],
            colorMask[1],
            colorMask[2],
            colorMask[3]
        )
        // 逐个恢复 capability
        var index = 0
        // capabilityFlags is indexed in CAPABILITIES order, so the two arrays must keep the same
        // length and order.
        CAPABILITIES.forEach { capability ->
            if (capabilityFlags[index++]) {
                GLES20.glEnable(capability)
            } else {
                GLES20.glDisable(capability)
            }
        }
    }

    companion object {
        // 关键 capability 白名单
        val CAPABILITIES = intArrayOf(
            GLES20.GL_BLEND,
            GLES20.GL_SCISSOR_TEST,
            GLES20.GL_DEPTH_TEST,
            GLES20.GL_STENCIL_TEST,
            GLES20.GL_CULL_FACE
        )
    }

    object GlStateCapturer {
        fun capture(): GlStateSnapshot {
            // The active unit is read first because the texture queries below switch to unit 0. It
            // is selected again afterwards, so capture leaves the active unit unchanged.
            val prevActiveTexture = queryInt(GLES20.GL_ACTIVE_TEXTURE)
            val prevFbo = queryInt(GLES20.GL_FRAMEBUFFER_BINDING)
            val prevViewport = IntArray(4).also {
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, it, 0)
            }
            val prevProgram = queryInt(GLES20.GL_CURRENT_PROGRAM)
            val prevVertexBuffer = queryInt(GLES20.GL_ARRAY_BUFFER_BINDING)
            val prevColorMask = BooleanArray(4).also {
                GLES20.glGetBooleanv(GLES20.GL_COLOR_WRITEMASK, it, 0)
            }
            val prevCapabilityFlag = BooleanArray(CAPABILITIES.size)
            for (i in CAPABILITIES.indices) {
                // 关键信息是本次是否被激活
                prevCapabilityFlag[i] = GLES20.glIsEnabled(CAPABILITIES[i])
            }

            // 恢复 TEXTURE_2D/TEXTURE_EXTERNAL_OES 等绑定时，恢复工作需要在 TEXTURE0 上进行
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            val prevTexture2d = queryInt(GLES20.GL_TEXTURE_BINDING_2D)
            val prevTextureExternal = queryInt(GLES11Ext.GL_TEXTURE_BINDING_EXTERNAL_OES)

            // 恢复活跃的纹理
            GLES20.glActiveTexture(prevActiveTexture)
            return GlStateSnapshot(
                framebuffer = prevFbo,
                viewport = prevViewport,
                program = prevProgram,
                activeTexture = prevActiveTexture,
                texture2d = prevTexture2d,
                textureExternal = prevTextureExternal,
                vertexBuffer = prevVertexBuffer,
                colorMask = prevColorMask,
                capabilityFlags = prevCapabilityFlag
            )
        }

        /**
         * Reads a single-valued integer state through a one-element array.
         */
        fun queryInt(name: Int): Int {
            val buffer = IntArray(1)
            GLES20.glGetIntegerv(name, buffer, 0)
            return buffer[0]
        }
    }
}
