/*
 * Plain mutable holders: a record with an optional payload and timestamp, and an empty marker
 * class.
 */
package unnamed

import java.util.HashMap

class RecordHolder {
    var payload: Payload? = null
    var timestamp: Long? = null

    class Payload {
        var name: String? = null
        var extras: HashMap<Any, Any>? = null
        var enabled = false
    }

    class Empty
}
