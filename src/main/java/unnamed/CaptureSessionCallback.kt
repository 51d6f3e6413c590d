/*
 * Handles the configure outcome of a camera capture session built for one generation of the owning
 * CameraSession. On success it checks that the generation is still current and the owner still
 * active, then publishes the session to the generation controller. It then moves the reconfigure
 * timer to waiting for the first frame and starts the repeating request unless paused. On failure
 * it marks the timer failed, closes the session and the generation, and reports a fatal
 * configuration error. Whenever the session closes, its image reader is released.
 */
package unnamed

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.media.ImageReader
import android.util.Range
import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.api.CameraFormatReconfigureStage
import com.yy.yycampro.camera.impl.capture.Camera2SessionGenerationController
import com.yy.yycampro.camera.impl.capture.CameraFormatReconfigureDiagnostics
import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.camera.impl.capture.GenerationCaptureCallback

internal class CaptureSessionCallback(
    private val owner: CameraSession,
    private val imageReader: ImageReader?,
    private val generation: Int,
    private val fpsRange: Range<Int>,
) : CameraCaptureSession.StateCallback() {

    override fun onConfigured(session: CameraCaptureSession) {
        synchronized(owner.stateLock) {
            // A newer generation has replaced this one, so the session is closed and nothing else
            // is touched.
            if (!owner.generationController.isCurrent(null, generation)) {
                owner.logger.warn("onConfigured ignored stale session generation=$generation current=${owner.generationController.currentGeneration}")
                session.close()
                return
            }
            // If pixel input has no reader, or the owner has stopped, the session is closed and
            // reset instead of published.
            if ((owner.pixelInput && imageReader == null) || !owner.running) {
                session.close()
                owner.resetSession()
                return
            }
            val controller = owner.generationController
            // Rechecks the generation under the controller's monitor, so the session and the
            // CONFIGURED state are stored only for the current generation.
            val published = synchronized(controller) {
                if (generation == controller.currentGeneration) {
                    controller.session = session
                    controller.state = Camera2SessionGenerationController.State.CONFIGURED
                    true
                } else {
                    false
                }
            }
            if (!published) {
                session.close()
                return
            }
            owner.sessionStartNanos = System.nanoTime()
            val timer = owner.reconfigureTimer
            val stage = CameraFormatReconfigureStage.WAITING_FIRST_FRAME
            val statusRef = timer.state
            // Compare-and-set retry loop. The stage moves to WAITING_FIRST_FRAME only while a
            // reconfigure is in progress, and a status changed concurrently is read again.
            while (true) {
                val status = statusRef.get()
                if (!CameraFormatReconfigureDiagnostics.isReconfiguring(status.stage)) break
                val updated = status.copy(stage = stage, elapsedMs = timer.elapsed())
                if (statusRef.compareAndSet(status, updated)) break
            }
            owner.fpsRange = fpsRange
            // When paused, the session stays published but no repeating request is started.
            if (owner.paused) {
                owner.setState(CameraCaptureState.PAUSED)
                return
            }
            try {
                val request = owner.requestBuilder?.build()
                if (request != null) {
                    session.setRepeatingRequest(
                        request,
                        GenerationCaptureCallback(owner, generation),
                        owner.handler,
                    )
                    // Completed once the repeating request is accepted, then cleared so that it
                    // completes only once.
                    owner.startFuture?.complete(Unit)
                    owner.startFuture = null
                }
            } catch (e: CameraAccessException) {
                owner.logger.error("setRepeatingRequest failed ${e.message}", e)
                // 等待持有会话锁的操作结束
                synchronized(owner.sessionLock) {}
                owner.setState(CameraCaptureState.ERROR)
            } catch (e: IllegalStateException) {
                // An IllegalStateException from a session that is no longer current is ignored.
                if (!owner.generationController.isCurrent(session, generation)) {
                    owner.logger.warn("setRepeatingRequest ignored stale closed session")
                    return
                }
                owner.logger.error("setRepeatingRequest closed session ${e.message}", e)
                // 等待持有会话锁的操作结束
                synchronized(owner.sessionLock) {}
                owner.setState(CameraCaptureState.ERROR)
            }
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        // Runs without the state lock, unlike onConfigured.
        if (!owner.generationController.isCurrent(null, generation)) {
            owner.logger.warn("onConfigureFailed ignored stale session generation=$generation current=${owner.generationController.currentGeneration}")
            session.close()
            return
        }
        owner.logger.error("onConfigureFailed", null)
        val timer = owner.reconfigureTimer
        val statusRef = timer.state
        while (true) {
            val status = statusRef.get()
            if (!CameraFormatReconfigureDiagnostics.isReconfiguring(status.stage)) break
            val updated = status.copy(
                stage = CameraFormatReconfigureStage.FAILED,
                elapsedMs = timer.elapsed(),
                failureReason = "CaptureSession configuration failed",
            )
            if (statusRef.compareAndSet(status, updated)) break
        }
        owner.configureAttempts = owner.configureAttempts + 1
        // 等待持有会话锁的操作结束
        synchronized(owner.sessionLock) {}
        session.close()
        // The timer is marked failed, the session closed and the generation closed, and only then
        // are the fatal failure and the ERROR state reported.
        owner.generationController.closeGeneration(generation)
        owner.fail(CameraErrorReason.CONFIGURATION_FAILED, "Camera capture session configuration failed", fatal = true)
        owner.setState(CameraCaptureState.ERROR)
    }

    override fun onClosed(session: CameraCaptureSession) {
        // Camera2 calls this for every session of this callback once it closes, including stale
        // sessions closed above, so the reader is released in every path.
        owner.captureSettings.releaseReader(imageReader)
    }
}
