package unnamed

import android.graphics.SurfaceTexture

/** Hands each new frame of the screen-record surface texture to the worker's callback. */
class FrameAvailableListener(private val callback: Runnable) : SurfaceTexture.OnFrameAvailableListener {
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        callback.run()
    }
}
