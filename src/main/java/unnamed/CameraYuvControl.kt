/*
 * Implements CameraYuvOutputControl with members that all throw NullPointerException, so reading
 * or setting yuvOutputMode or setting a frame observer always fails.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraYuvOutputMode

class CameraYuvControl : CameraYuvOutputControl {
    override var yuvOutputMode: CameraYuvOutputMode
        get() = throw NullPointerException()
        set(value) = throw NullPointerException()

    override fun setYuvFrameObserver(observer: YuvFrameObserver?) = throw NullPointerException()
}
