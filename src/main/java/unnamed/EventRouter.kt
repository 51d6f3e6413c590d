/*
 * Sends each event to the component registered for its cmd. It looks up the component's API
 * through the ComponentManager and logs a warning when delivery fails.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class EventRouter(val routerRegistry: ComponentManager) {

    class EventRouterTag {}

    val routeTable = ConcurrentHashMap<Int, RouterInfo>()

    fun sendEvent(event: Event) {
        BeautyLog.logInfo("EventRouter", "[sendEvent] event:$event")
        val routerInfo = routeTable[event.cmd]
        val send = if (routerInfo != null) {
            val manager = routerRegistry.getComponentApi(routerInfo.componentApi)

            (manager as? EventDispatcher)?.dispatchEvent(event)
        } else {
            null
        }

        // This is reached when there is no route, no component, or dispatchEvent itself returns
        // null.
        if (send == null) {
            BeautyLog.logWarn("EventRouter", "[dispatchEvent] event:$event can not find router, ignore!")
        }
    }
}
