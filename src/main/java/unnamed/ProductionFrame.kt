/*
 * Carries one frame's texture ids, dimensions, orientation, timestamps, counters and optional
 * buffers as read-only properties. It supplies its own equality, hashing and text form so that
 * frames can be compared, used as keys and logged.
 */
package unnamed

import android.opengl.GLES20

import java.nio.ByteBuffer
import java.nio.FloatBuffer

/**
 * Production frame data.
 */
class ProductionFrame(
    val sourceTextureId: Int,
    val sourceTextureTarget: Int,// Source texture target
    val outputTextureId: Int,
    val width: Int,
    val height: Int,
    val rotation: Int,
    val mirrored: Boolean,
    val isFrontCamera: Boolean,
    val timestampMs: Long,
    val timestampNs: Long,
    val frameIndex: Long,
    val pipelineGeneration: Long,
    val textureBuffer:FloatBuffer?,
    val transform: FloatArray?,
    val yuvBuffer: ByteBuffer?,
    val yuvData: ByteArray?,
    val yuvWidth: Int,           // YUV frame width
    val yuvHeight: Int           // YUV frame height
) {
    /**
     * Two frames are equal only when every field matches. FloatBuffer and ByteBuffer use their own
     * equals, which compares their remaining contents, while FloatArray and ByteArray compared
     * with == match only when they are the same instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductionFrame) return false
        // Arrays are compared by reference
        return sourceTextureId == other.sourceTextureId && sourceTextureTarget == other.sourceTextureTarget &&
                outputTextureId == other.outputTextureId && width == other.width && height == other.height &&
                rotation == other.rotation && mirrored == other.mirrored && isFrontCamera == other.isFrontCamera &&
                timestampMs == other.timestampMs && timestampNs == other.timestampNs &&
                frameIndex == other.frameIndex && pipelineGeneration == other.pipelineGeneration &&
                textureBuffer == other.textureBuffer && transform == other.transform &&
                yuvBuffer == other.yuvBuffer && yuvData == other.yuvData &&
                yuvWidth == other.yuvWidth && yuvHeight == other.yuvHeight
    }

    /**
     * Combines every field with the usual multiply-by-31 scheme and adds the GL_TEXTURE_2D
     * constant as a fixed term. That term is the same for every frame, so it shifts all hashes
     * alike and does not change which frames collide.
     */
    override fun hashCode(): Int {
        var result = sourceTextureId.hashCode()
        result = 31 * result + sourceTextureTarget.hashCode()
        result = 31 * result + outputTextureId.hashCode()
        // The output texture target is always GL_TEXTURE_2D
        result = 31 * result + GLES20.GL_TEXTURE_2D
        result = 31 * result + width.hashCode()
        result = 31 * result + height.hashCode()
        result = 31 * result + rotation.hashCode()
        result = 31 * result + mirrored.hashCode()
        result = 31 * result + isFrontCamera.hashCode()
        result = 31 * result + timestampMs.hashCode()
        result = 31 * result + timestampNs.hashCode()
        result = 31 * result + frameIndex.hashCode()
        result = 31 * result + pipelineGeneration.hashCode()
        result = 31 * result + (textureBuffer?.hashCode() ?: 0)
        // contentHashCode on a nullable array returns 0 for null, matching how the nullable buffer
        // terms are handled.
        result = 31 * result + transform.contentHashCode()
        result = 31 * result + (yuvBuffer?.hashCode() ?: 0)
        result = 31 * result + yuvData.contentHashCode()
        result = 31 * result + yuvWidth.hashCode()
        result = 31 * result + yuvHeight.hashCode()
        return result
    }

    /**
     * Arrays print element by element through contentToString, or as null when absent, while
     * buffers print through their own toString. The output texture target is printed as the
     * GL_TEXTURE_2D constant, not read from a field.
     */
    override fun toString(): String {
        return "ProductionFrame(" +
                "sourceTextureId=$sourceTextureId, " +
                "sourceTextureTarget=$sourceTextureTarget, " +
                "outputTextureId=$outputTextureId, " +
                "outputTextureTarget=${GLES20.GL_TEXTURE_2D}, " +
                "width=$width, height=$height, " +
                "rotation=$rotation, mirrored=$mirrored, " +
                "isFrontCamera=$isFrontCamera, " +
                "timestampMs=$timestampMs, " +
                "timestampNs=$timestampNs, " +
                "frameIndex=$frameIndex, " +
                "pipelineGeneration=$pipelineGeneration, " +
                "textureBuffer=$textureBuffer, " +
                "transform=${transform?.contentToString()}, " +
                "yuvBuffer=$yuvBuffer, " +
                "yuvData=${yuvData?.contentToString()}, " +
                "yuvWidth=$yuvWidth, yuvHeight=$yuvHeight" +
                ")"
    }
}
