/*
 * The beauty engine adapter's handle on the production frame backend port (built by
 * VideoFrameBridge.createProductionFrameBackendPort): releasing it releases the port, and
 * onReleased runs once the port reports it is done (the adapter completes its detach future there).
 */
package unnamed

class FrameBackendActivator(private val port: BackendRegistryHolder) : PlayerController {
    override fun release(onReleased: () -> Unit) {
        port.release(onReleased)
    }
}
