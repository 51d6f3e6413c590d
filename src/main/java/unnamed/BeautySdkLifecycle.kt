/*
 * Tracks which beauty SDK services are alive, keyed by their hash code in a concurrent map.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

object BeautySdkLifecycle {
    @JvmField
    val serviceStates = ConcurrentHashMap<Int, Boolean>()

    fun updateServiceState(serviceHashCode: Int, living: Boolean) {
        BeautyLog.logInfo("BeautySDKLifecycle", "[updateBeautySDKServiceState] serviceHashCode:$serviceHashCode, living:$living")
        // A dead service is removed rather than stored as false, so the map only ever holds true
        // values.
        if (!living) {
            serviceStates.remove(serviceHashCode)
        } else {
            serviceStates[serviceHashCode] = living
        }
    }
}
