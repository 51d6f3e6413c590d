/*
 * Debug switches of the video-audio mixer's extra processing: a per-channel DC blocker and RMS
 * normalisation. Both are off unless a debug build turns them on.
 */
package unnamed

object AudioDebug {
    @JvmField var enableDcBlock = false
    @JvmField var enableRmsNormalize = false
}
