/*
 * Lazily creates, caches and removes service implementations keyed by interface class, keeping
 * them in the shared AxisCenter map. getService checks the map first. On a miss it locks on the
 * interface class and checks again, then loads a binder class by name and has it build the
 * instance. It runs AxisLifecycle.init on the result and stores it. unregisterService removes one
 * service and runs destroy on it.
 */
package tv.athena.core.axis

import android.util.Log
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.AxisPointBuilder

class Axis {
    companion object {
        fun unregisterService(){
            val iVideoEffectService = AxisCenter.services.remove(IVideoEffectService::class.java)
            if(iVideoEffectService is AxisLifecycle){
                iVideoEffectService.destroy()
            }
        }

        /**
         * Returns null when the binder class can't be loaded or built; if the binder is neither
         * provider type, services stays null, the !! throws and the same catch returns null.
         */
        fun getService(serviceInterface: Class<*>): Any? {
            var services = AxisCenter.services[serviceInterface]
            if (services != null) {
                return services
            }
            synchronized(serviceInterface) {
                try {
                    services = AxisCenter.services[serviceInterface]
                    if (services == null) {
                        // The implementation is supplied by a generated "<interface>$$AxisBinder" provider
                        val forName = Class.forName("${serviceInterface.canonicalName}\$\$AxisBinder")
                        val newInstance = forName.newInstance()
                        if (newInstance is AxisProvider<*>) {
                            services = newInstance.buildAxisPoint(serviceInterface)
                        } else if (newInstance is AxisPointBuilder<*>) {
                            @Suppress("UNCHECKED_CAST")
                            services = (newInstance as AxisPointBuilder<Any>).buildAxisPoint(serviceInterface as Class<Any>)
                        }
                        (services as? AxisLifecycle)?.init()
                        AxisCenter.services[serviceInterface] = services!!
                    }
                } catch (e: Exception) {
                    Log.e("AxisCenter", "newInstance Axis Service fail, $e")
                    return null
                }
            }
            return services
        }
    }
}
