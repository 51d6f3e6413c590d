/*
 * Observer of the video frames a capture source or the texture bridge hands on: capture observers
 * get each camera frame through onFrame; texture observers follow the shared texture through its
 * init, size changes and frames, and are released when the bridge stops. Every callback defaults to
 * nothing, so an observer writes only the ones it needs.
 */
package unnamed

import java.nio.FloatBuffer

interface FrameObserver {
    fun onFrame(frame: CameraTextureFrame) {}

    fun onTextureInit(textureId: Int, width: Int, height: Int) {}

    fun onTextureSizeChanged(width: Int, height: Int) {}

    fun onTextureAvailable(
        textureId: Int,
        textureTarget: Int,
        texMatrix: FloatBuffer?,
        width: Int,
        height: Int,
        timestamp: Long,
        frameIndex: Long
    ) {}

    fun release() {}
}

/** The camera services name their frame observers so. */
typealias FrameListener3 = FrameObserver
typealias FrameObserverKey = FrameObserver
