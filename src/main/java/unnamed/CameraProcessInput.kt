/*
 * Carries one camera frame into processing, bundling the GL texture, its sizes and rotation,
 * timestamps, an optional YUV copy in buffer or array form, and where the frame came from.
 * toString, hashCode and equals are written by hand over every field in the same order, so a new
 * field must be added to all three. Arrays are printed and hashed by content, while buffers and
 * other objects rely on their own toString, hashCode and equals.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.util.Arrays

/**
 * The sizes are held independently: width and height, textureWidth and textureHeight, and yuvWidth
 * and yuvHeight are not tied together here, nor is timestampMs to timestampNs. transform is
 * required, while both buffers and yuvData may be null.
 */
class CameraProcessInput(
        /**
         * OpenGL 纹理 ID。
         */
        val textureId: Int,
        /**
         * 纹理 target。
         */
        val textureTarget: Int,
        /**
         * 源纹理宽度。
         */
        val width: Int,
        /**
         * 源纹理高度。
         */
        val height: Int,

        val rotation: Int,
        /**
         * 该帧的时间戳，单位为毫秒。
         */
        val timestampMs: Long,
        /**
         * 该帧的时间戳，单位为纳秒。
         */
        val timestampNs: Long,

        val transform: FloatArray,

        val textureBuffer: FloatBuffer?,

        val yuvBuffer: ByteBuffer?,

        val yuvData: ByteArray?,

        val frameIndex: Long,

        val textureWidth: Int,

        val textureHeight: Int,

        val yuvWidth: Int,

        val yuvHeight: Int,

        val outputGeometry: CameraProcessOutputGeometry,

        val sourceId: String?,

        val sourceIdentity: FrameIdentity?,

        val captureStageResult: Any?,

        ) {

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("CameraProcessInput(")
        sb.append("textureId=")
        sb.append(textureId)
        sb.append(", ")
        sb.append("textureTarget=")
        sb.append(textureTarget)
        sb.append(", ")
        sb.append("width=")
        sb.append(width)
        sb.append(", ")
        sb.append("height=")
        sb.append(height)
        sb.append(", ")
        sb.append("rotation=")
        sb.append(rotation)
        sb.append(", ")
        sb.append("timestampMs=")
        sb.append(timestampMs)
        sb.append(", ")
        sb.append("timestampNs=")
        sb.append(timestampNs)
        sb.append(", ")
        sb.append("transform=")
        // contentToString prints the elements, such as [1.0, 0.0, ...], where a plain append would
        // print only the array's identity.
        sb.append(transform.contentToString())
        sb.append(", ")
        sb.append("textureBuffer=")
        // Buffers go through their own toString, which describes position, limit and capacity
        // rather than the data.
        sb.append(textureBuffer)
        sb.append(", ")
        sb.append("yuvBuffer=")
        sb.append(yuvBuffer)
        sb.append(", ")
        sb.append("yuvData=")
        sb.append(yuvData.contentToString())
        sb.append(", ")
        sb.append("frameIndex=")
        sb.append(frameIndex)
        sb.append(", ")
        sb.append("textureWidth=")
        sb.append(textureWidth)
        sb.append(", ")
        sb.append("textureHeight=")
        sb.append(textureHeight)
        sb.append(", ")
        sb.append("yuvWidth=")
        sb.append(yuvWidth)
        sb.append(", ")
        sb.append("yuvHeight=")
        sb.append(yuvHeight)
        sb.append(", ")
        sb.append("outputGeometry=")
        sb.append(outputGeometry)
        sb.append(", ")
        sb.append("sourceId=")
        sb.append(sourceId)
        sb.append(", ")
        sb.append("sourceIdentity=")
        sb.append(sourceIdentity)
        sb.append(", ")
        sb.append("captureStageResult=")
        sb.append(captureStageResult)
        sb.append(")")
        return sb.toString()
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field, with null optional
     * fields counting as 0; Long fields go through hashCode, which folds their high and low 32
     * bits together.
     */
    override fun hashCode(): Int {
        var result = textureId
        result = 31 * result + textureTarget
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + rotation
        result = 31 * result + timestampMs.hashCode()
        result = 31 * result + timestampNs.hashCode()
        // Arrays.hashCode here and contentHashCode on yuvData hash element values, so changing the
        // array contents after construction changes this object's hash.
        result = 31 * result + Arrays.hashCode(transform)
        // ByteBuffer and FloatBuffer hash only their remaining elements, so moving a buffer's
        // position changes this object's hash.
        result = 31 * result + (textureBuffer?.hashCode() ?: 0)
        result = 31 * result + (yuvBuffer?.hashCode() ?: 0)
        result = 31 * result + (yuvData?.contentHashCode() ?: 0)
        result = 31 * result + frameIndex.hashCode()
        result = 31 * result + textureWidth
        result = 31 * result + textureHeight
        result = 31 * result + yuvWidth
        result = 31 * result + yuvHeight
        result = 31 * result + outputGeometry.hashCode()
        result = 31 * result + (sourceId?.hashCode() ?: 0)
        result = 31 * result + (sourceIdentity?.hashCode() ?: 0)
        result = 31 * result + (captureStageResult?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraProcessInput) return false

        if (textureId != other.textureId) return false
        if (textureTarget != other.textureTarget) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (rotation != other.rotation) return false
        if (timestampMs != other.timestampMs) return false
        if (timestampNs != other.timestampNs) return false
        // 数组按引用比较
        if (transform != other.transform) return false
        // Buffer equality also compares only the remaining elements, so it depends on each
        // buffer's current position and limit.
        if (textureBuffer != other.textureBuffer) return false
        if (yuvBuffer != other.yuvBuffer) return false
        if (yuvData != other.yuvData) return false
        if (frameIndex != other.frameIndex) return false
        if (textureWidth != other.textureWidth) return false
        if (textureHeight != other.textureHeight) return false
        if (yuvWidth != other.yuvWidth) return false
        if (yuvHeight != other.yuvHeight) return false
        if (outputGeometry != other.outputGeometry) return false
        if (sourceId != other.sourceId) return false
        if (sourceIdentity != other.sourceIdentity) return false
        if (captureStageResult != other.captureStageResult) return false

        return true
    }

}
