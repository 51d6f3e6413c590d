/*
 * A contract for components with paired init and unInit calls; Axis calls init when it creates the
 * service and destroy (unInit) when it drops it.
 */
package unnamed

import tv.athena.core.axis.AxisLifecycle

interface Initializable : AxisLifecycle {
    override fun init()

    fun unInit()

    override fun destroy() = unInit()
}
