/*
 * A contract with one method, getEffectGroupState, which returns a CameraFrameHost.
 */
package unnamed

interface EffectSource2 {
    fun getEffectGroupState() : CameraFrameHost
}
