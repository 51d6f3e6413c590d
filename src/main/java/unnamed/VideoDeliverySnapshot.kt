/*
 * An immutable set of video delivery counters that is compared by value.
 */
package unnamed

class VideoDeliverySnapshot(
  val acceptedFrames: Long,
  val droppedFrames: Long,
  val sdkErrors: Long,
  val sourceEpoch: Long,
  val pipelineGeneration: Long,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VideoDeliverySnapshot) return false
    // The owner is a fixed string shared by every instance, so that clause is always true and
    // equality rests on the five fields.
    return acceptedFrames == other.acceptedFrames &&
      droppedFrames == other.droppedFrames &&
      sdkErrors == other.sdkErrors &&
      "video-framework-camera" == "video-framework-camera" &&
      sourceEpoch == other.sourceEpoch &&
      pipelineGeneration == other.pipelineGeneration
  }

  override fun hashCode(): Int {
    var result = acceptedFrames.hashCode()
    result = result * 31 + droppedFrames.hashCode()
    result = result * 31 + sdkErrors.hashCode()
    // fixed owner "video-framework-camera"
    result = result * 31 - 748963610
    result = result * 31 + sourceEpoch.hashCode()
    result = result * 31 + pipelineGeneration.hashCode()
    return result
  }

  override fun toString(): String =
    "IntegrationVideoDeliverySnapshot(acceptedFrames=$acceptedFrames, droppedFrames=$droppedFrames, " +
      "sdkErrors=$sdkErrors, owner=video-framework-camera, sourceEpoch=$sourceEpoch, " +
      "pipelineGeneration=$pipelineGeneration)"
}
