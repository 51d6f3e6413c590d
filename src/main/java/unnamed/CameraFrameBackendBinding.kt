/*
 * Holds a frame's pipeline generation, camera facing and mirroring as one value; the generated
 * equals compares all three fields.
 */
package unnamed

/**
 * 摄像头帧对应的前后置、镜像状态及管线代次。
 */
internal data class CameraFrameBackendBinding(
    val pipelineGeneration: Long,
    val isFrontCamera: Boolean,
    val mirrored: Boolean
) {
    /**
     * Mixes exactly the fields equals uses, so equal instances always hash equally.
     */
    override fun hashCode(): Int {
        var result = isFrontCamera.hashCode()
        result = result * 31 + mirrored.hashCode()
        result = result * 31 + pipelineGeneration.hashCode()
        return result
    }

    override fun toString(): String =
        "CameraFrameBackendBinding(isFrontCamera=$isFrontCamera, mirrored=$mirrored, pipelineGeneration=$pipelineGeneration)"
}
