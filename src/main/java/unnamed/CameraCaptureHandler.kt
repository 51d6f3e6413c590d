/*
 * Runs capture work on its own CaptureThread, which init starts and binds a handler to through its
 * looper; post queues runnables there, and stop quits the thread safely.
 */
package unnamed

import android.os.Handler

private class CameraCaptureHandler : CameraExecutor {
    private val thread = CaptureThread("YYCameraCapture")
    override val handler: Handler

    init {
        thread.start()
        handler = Handler(thread.looper)
    }

    override fun post(runnable: Function0<Unit>): Boolean {
        return handler.post(PostAction(runnable))
    }

    override fun isOnThread(): Boolean {
        return Thread.currentThread() === thread
    }

    override fun stop() {
        thread.quitSafely()
    }
}
