/*
 * The beauty panel's remembered state for one user: id is the uid it belongs to and record the
 * state itself (the selected tab and the adjust-mode settings with the list positions), null
 * until the panel first asks for it.
 */
package unnamed

class StateHolder {
    var id: Long? = null
    var record: Record? = null

    class Marker

    class Record {
        var count = 0
        var settings = Detail.Settings()
        var info = Detail.Info()
        var summary = Detail.Summary()

        interface Detail {
            class Summary : Detail {
                var index = 0
            }

            class Info : Detail {
                var index = 0
            }

            class Settings : Detail {
                var toggleAdjustMode = false
                var index = 0
                var toggleAdjustSelected = false
            }
        }
    }
}
