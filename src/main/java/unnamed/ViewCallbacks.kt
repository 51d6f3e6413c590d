/*
 * An open base class for view lifecycle, state, touch and key callbacks. Every hook is a no-op by
 * default, so subclasses override only the events they need.
 */
package unnamed

import android.graphics.Rect

abstract class ViewCallbacks {

    open fun onAttach(event: CameraError) {

    }

    open fun onDetach() {

    }

    open fun onRelease() {

    }

    open fun onEnabledChanged(value: Boolean) {

    }

    open fun onFocusChanged(value: Boolean) {

    }

    open fun onBoundsChanged(value: Rect?) {

    }

    open fun onInsetsChanged(value: Rect?) {

    }

    open fun onTouch(touch: TouchEvent) {

    }

    open fun onKey(event: CameraParameterSnapshot) {

    }
}
