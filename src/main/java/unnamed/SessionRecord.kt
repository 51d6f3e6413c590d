/*
 * Mutable record pairing an optional Payload, holding a name and a per-key emoji scroll height map, with an
 * optional timestampMillis.
 */
package unnamed

import java.util.HashMap

class SessionRecord {
    var payload: Payload? = null
    var timestampMillis: Long? = null

    class Payload {
        var name: String? = null
        var emojiScrollHeight: HashMap<String, Int> = HashMap()
    }

    class Empty
}
