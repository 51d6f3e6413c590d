/*
 * An open base class for camera events: errors, open, source switch, facing change, switch start,
 * long-running operations, region changes and parameter snapshots. Every hook is a no-op by
 * default, so subclasses override only the events they need.
 */
package unnamed

import android.graphics.Rect

abstract class ViewCallbacks {

    open fun onCameraError(error: CameraError) {

    }

    open fun onCameraOpened() {

    }

    open fun onSourceSwitched() {

    }

    open fun onCameraFacingChanged(front: Boolean) {

    }

    open fun onCameraSwitchStarted(front: Boolean) {

    }

    open fun onBoundsChanged(value: Rect?) {

    }

    open fun onInsetsChanged(value: Rect?) {

    }

    open fun onOperationEvent(event: CameraOperationEvent) {

    }

    open fun onKey(event: CameraParameterSnapshot) {

    }
}
