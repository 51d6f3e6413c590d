/*
 * Carries a command number and its JSON parameters; the fragment manager stays null until a caller
 * sets it, and toString prints all three.
 */
package unnamed

import androidx.fragment.app.FragmentManager
import org.json.JSONObject

class EventParam internal constructor(internal val cmd: Int, internal val params: JSONObject) {
    var fragmentManager: FragmentManager? = null

    override fun toString(): String {
        return "EventParam(cmd=$cmd, params=$params, fragmentManager:$fragmentManager)"
    }
}
