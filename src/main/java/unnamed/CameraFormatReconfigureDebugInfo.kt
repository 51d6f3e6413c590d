/*
 * Records one camera format switch stage with its elapsed time and optional failure reason;
 * equals, hashCode and toString are written by hand over a wider field set whose other members
 * stay at their defaults.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraFormatReconfigureStage

/**
 * 模式切换调试信息
 */
public data class CameraFormatReconfigureDebugInfo(
    val stage: CameraFormatReconfigureStage,
    val elapsedMs: Long,
    val failureReason: String?,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraFormatReconfigureDebugInfo) return false
        // Only these three properties decide equality, and they are the only inputs to hashCode
        // that vary.
        return stage == other.stage && elapsedMs == other.elapsedMs && failureReason == other.failureReason
    }

    // requestId, the formats and the five flags always hold their defaults (0, null, false).
    override fun hashCode(): Int {
        var result = 0L.hashCode() * 31
        // 29791 is 31 cubed: it folds in stage, then two null format slots that each add 0.
        result = (stage.hashCode() + result) * 29791
        result = (elapsedMs.hashCode() + result) * 31
        // These five steps stand for the five flags, each adding the constant hash of false.
        result = (false.hashCode() + result) * 31
        result = (false.hashCode() + result) * 31
        result = (false.hashCode() + result) * 31
        result = (false.hashCode() + result) * 31
        result = (false.hashCode() + result) * 31
        return result + (failureReason?.hashCode() ?: 0)
    }

    override fun toString(): String =
        "CameraFormatReconfigureDebugInfo(requestId=0, stage=" + stage +
            ", sourceFormat=null, targetFormat=null, elapsedMs=" + elapsedMs +
            ", cameraDeviceReused=false, captureSessionRecreated=false, yuvReaderRecreated=false, texturePipelineRecreated=false, eglContextRecreated=false, failureReason=" +
            failureReason + ")"
}
