/*
 * Focus state for the beauty preview. The store's preview state reference and zoom flag are read
 * once at construction, so a later change to the store's flag does not reach cameraZoomEnabled.
 * fragmentManager stays null until a caller sets it.
 */
package unnamed

import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.focus.FocusComponentViewModel

class BeautyFocusController(
    val manager: BeautyManager,
    val focusComponent: FocusComponentViewModel
) {
    var fragmentManager: FragmentManager? = null

    val focusConfig: BeautyRuntimeInfo

    var cameraZoomEnabled: Boolean

    init {
        val store = manager.store
        focusConfig = store.previewState
        cameraZoomEnabled = store.beautyPanelState.channelConfig.enableCameraZoomFunc
    }

    companion object
}
