/*
 * Mutable holder for an id and a record. Every field starts as null, zero or false, and each
 * Detail subtype has its own nullable slot in Record, so callers must null-check each part.
 */
package unnamed

class StateHolder {
    var id: Long? = null
    var record: Record? = null

    class Marker

    class Record {
        var count = 0
        var settings: Detail.Settings? = null
        var info: Detail.Info? = null
        var summary: Detail.Summary? = null

        interface Detail {
            class Summary : Detail {
                var quality = 0
            }

            class Info : Detail {
                var index = 0
            }

            class Settings : Detail {
                var enabled = false
                var retryCount = 0
                var strict = false
            }
        }
    }
}
