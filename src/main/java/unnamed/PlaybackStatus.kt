/*
 * Mutable holder that pairs an enabled flag with a millisecond timestamp, which start at false and
 * zero.
 */
package unnamed

class PlaybackStatus {
    @JvmField
    var enabled = false
    @JvmField
    var timestampMs: Long = 0L
}
