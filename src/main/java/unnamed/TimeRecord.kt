/*
 * A mutable pair of an optional expiry time and a duration that starts at zero.
 */
package unnamed

class TimeRecord {
    var expireTime: Long? = null

    var duration = 0L
}
