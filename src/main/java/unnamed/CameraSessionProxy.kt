/*
 * Wraps a camera API object so that most calls go straight to it, while preview attachment,
 * event-handler changes and camera selection go through a DefaultVideoCapabilitySession. The
 * handler calls read the session's current camera under session.lock and increment activeCallCount
 * there. Each such call pairs that increment with finishCameraCall() in a finally block, so a call
 * that throws still releases its count. Once the session is marked released, both handler calls
 * return without touching the camera.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.video.sdk.CameraHandlerAction
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.StateFlow

internal class CameraSessionProxy(
    val delegate: CameraApi,
    val session: DefaultVideoCapabilitySession,
) : CameraApi by delegate {
    /**
     * A null view detaches the event relay entirely, while a non-null view is passed to
     * attachPreview.
     */
    override fun setPreviewView(view: View?): CameraResult<Unit> = if (view == null) {
        session.eventRelay.detach()
    } else {
        session.eventRelay.attachPreview(view)
    }

    override fun addCameraEventHandler(handler: CameraEventListener) {
        // Take the current camera under the session lock and count the call; finishCameraCall() balances it.
        val camera = synchronized(session.lock) {
            if (session.released) return
            val current = session.currentCamera()
            session.activeCallCount++
            current
        }
        try {
            session.registerCameraEventHandler(camera, handler)
        } finally {
            session.finishCameraCall()
        }
    }

    override fun removeCameraEventHandler(handler: CameraEventListener) {
        // The action is built before the lock is taken, so only the camera lookup and the counter
        // increment run under session.lock.
        val function = CameraHandlerAction(0, session, handler)
        val camera = synchronized(session.lock) {
            // Returning here skips the increment, which is why the try/finally with
            // finishCameraCall() begins only after a counted entry.
            if (session.released) return
            val current = session.currentCamera()
            session.activeCallCount++
            current
        }
        try {
            function.invoke(camera)
        } finally {
            session.finishCameraCall()
        }
    }

    /**
     * Selection, lookup by id and switching all hand withCameraRun a lambda that acts on whichever
     * camera the session supplies.
     */
    override fun selectCamera(enabled: Boolean): CameraResult<Unit> = session.withCameraRun { it.selectCamera(enabled) }

    override fun selectCameraById(id: String): CameraResult<Unit> = session.withCameraRun { it.selectCameraById(id) }

    override fun switchCamera(): CameraResult<Unit> = session.withCameraRun { it.switchCamera() }

    companion object {
        const val UNSET = 0
    }
}
