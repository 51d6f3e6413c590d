/*
 * Tracks frame boundary samples under one lock. Every update or frame-available call bumps
 * updateCount, but the current sample is replaced only when the incoming input differs. Each
 * completion bumps completedCount and overwrites the completed sample, and snapshot reads all four
 * values together with availability AVAILABLE.
 */
package unnamed

import com.yy.yycampro.video.api.VideoMetricAvailability

internal class VideoMetricsCollector {
  @JvmField
  var updateCount = 0L
  @JvmField
  var completedCount = 0L
  @JvmField
  var currentSample: VideoBoundaryMark? = null
  @JvmField
  var completedSample: VideoBoundaryMark? = null

  @Synchronized
  fun onSampleUpdated(sample: VideoBoundaryMark) {
    updateCount += 1
    val current = currentSample
    // 当前样本与新样本来自同一输入时保持不变
    if (current != null && current.sourceIdentity?.input == sample.sourceIdentity?.input) {
      return
    }
    currentSample = sample
  }

  @Synchronized
  fun onFrameAvailable(identity: FrameIdentity?, acceptedNs: Long?, processorStartNs: Long?, rendererStartNs: Long?) {
    updateCount += 1
    val current = currentSample
    // A null input on both sides counts as the same input, so a frame without identity never
    // replaces a current sample whose input is also null.
    if (current != null && current.sourceIdentity?.input == identity?.input) {
      return
    }
    // The mark is stamped with System.nanoTime() at arrival.
    currentSample = VideoBoundaryMark(System.nanoTime(), identity, acceptedNs, rendererStartNs, processorStartNs)
  }

  @Synchronized
  fun onFrameCompleted(sample: VideoBoundaryMark) {
    completedCount += 1
    completedSample = sample
  }

  @Synchronized
  fun snapshot(): VideoBoundarySnapshot =
    VideoBoundarySnapshot(
      VideoMetricAvailability.AVAILABLE,
      updateCount,
      completedCount,
      currentSample,
      completedSample,
      null
    )
}
