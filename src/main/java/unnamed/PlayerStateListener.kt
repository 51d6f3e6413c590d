/*
 * Forwards key snapshots and enabled changes into owner's sessionConfig through updateAndGet, both
 * passing the constant 5, and ignores every callback once owner is released.
 */
package unnamed

class PlayerStateListener(val owner: CameraModuleService) : ViewCallbacks() {
    override fun onKey(snapshot: CameraParameterSnapshot) {
        if (owner.released) return
        owner.sessionConfig.updateAndGet(
                CameraConfigOperator(snapshot, 5)
        )
    }

    override fun onCameraFacingChanged(enabled: Boolean) {
        if (owner.released) return
        owner.sessionConfig.updateAndGet(
                EnabledStateOperator(enabled, 5)
        )
    }
}
