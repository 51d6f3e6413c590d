/*
 * Places the camera focus fragment, and optionally the zoom fragment, over a preview container,
 * and removes them again. attach reads the BeautyFocusController from the focus component's view
 * model. It removes any fragments left under the fragment manager stored on that controller, adds
 * fresh fragments to the given container, and then stores the new manager. destroy removes the
 * same two tags through the stored manager and forgets it, so both methods depend on that shared
 * controller field.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.focus.FocusComponent
import tv.athena.live.beauty.ui.focus.LiveCameraFocusFragment
import tv.athena.live.beauty.ui.zoom.CameraZoomFragment

class FocusElementManager(private val focusState: FocusComponent) : PreviewOverlay {
    override val order: Int = 0

    override fun attach(
        container: ViewGroup,
        fragmentManager: FragmentManager,
        touchLayout: PreviewTouchLayout
    ) {
        // A null view model or a null controller skips the whole method; a non-null value of
        // another type makes the cast throw.
        focusState.viewModel?.let { viewModel ->
            val manager =
                viewModel.previewElementManager as BeautyFocusController? ?: return@let
            val state = manager.focusComponent
            val host = manager.manager
            BeautyLog.logInfo(
                "FocusPreviewElementManager",
                "setElement: container=$container"
            )
            val containerId = container.id

            // Old fragments are removed through the previously stored manager, which may differ
            // from the one passed in, so fragments from an earlier host are removed as well.
            manager.fragmentManager?.findFragmentByTag("EntShowLiveCameraFocusFragment")
                ?.let {
                    manager.fragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
                }
            manager.fragmentManager?.findFragmentByTag("CameraZoomFragment")?.let {
                manager.fragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
            }

            // The zoom fragment is added only when the controller enables it, while the focus
            // fragment is always added.
            if (manager.cameraZoomEnabled) {

                val zoomFragment = CameraZoomFragment(touchLayout, host, state)
                val transaction = fragmentManager.beginTransaction()
                transaction.add(containerId, zoomFragment, "CameraZoomFragment")
                transaction.commitAllowingStateLoss()
            }
            val liveCameraFocusFragment = LiveCameraFocusFragment(
                state, host, host.scope, touchLayout
            )
            val transaction = fragmentManager.beginTransaction()
            transaction.add(containerId, liveCameraFocusFragment, "EntShowLiveCameraFocusFragment")
            transaction.commitAllowingStateLoss()
            // One second later, while the fragment manager can still take work, the controller's
            // config is asked whether this is a developing package.
            container.postDelayed({
                if (!fragmentManager.isStateSaved && !fragmentManager.isDestroyed) {
                    manager.focusConfig.isDevelopingPackage()
                }
            }, 1000)
            // The manager is stored last, so the next attach or destroy removes the fragments
            // added here.
            manager.fragmentManager = fragmentManager
        }
    }

    override fun destroy() {
        focusState.viewModel?.let { viewModel ->
            val manager =
                viewModel.previewElementManager as BeautyFocusController? ?: kotlin.run { return@let }
            BeautyLog.logInfo("FocusPreviewElementManager", "destroy")
            manager.fragmentManager?.findFragmentByTag("EntShowLiveCameraFocusFragment")
                ?.let {
                    manager.fragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
                }
            manager.fragmentManager?.findFragmentByTag("CameraZoomFragment")?.let {
                manager.fragmentManager?.beginTransaction()?.remove(it)?.commitAllowingStateLoss()
            }
            // Once the manager is cleared, a later destroy finds nothing to remove until attach
            // runs again.
            manager.fragmentManager = null
        }
    }

}
