/*
 * Frame-rate settings shared by the effect engine's performance handler and its analyzers.
 * OfpVideoEffectEngine.setListener copies a PerformanceConfig in; the analyzers read it.
 */
package unnamed

object FpsConfig {
    @JvmField var dumpInterval: Int = 5000
    @JvmField var expectedFrameRate: Int = 30
    /** Milliseconds between two frames at expectedFrameRate. */
    @JvmField var frameInterval: Int = 33
    @JvmField var frameRateChanged: Boolean = false
    @JvmField var frameGapWarn: Int = 0
    @JvmField var cvTriggerValue: Int = 0
    @JvmField var frameRateDropPercentageWarn: Float = 0f

    /** The rate reported with renderer events: the expected one. */
    val defaultFps: Int get() = expectedFrameRate
}
