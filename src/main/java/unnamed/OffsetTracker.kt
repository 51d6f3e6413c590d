/*
 * Mutable holder: count and startTime start at 0, lastTime and lastSeq at -1.
 */
package unnamed

class OffsetTracker {
    var count: Int = 0

    val timestampHolder = LongArray(1)

    var startTime: Long = 0

    var lastTime: Long = -1

    var lastSeq: Long = -1
}
