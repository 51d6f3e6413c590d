/*
 * Holds a Camera2 device and its request tracker and closes them asynchronously. close clears the
 * device reference, schedules a five-second timeout warning, and closes every tracked entry. The
 * returned future completes once the tracker's close future settles.
 */
package unnamed

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import com.yy.yycampro.camera.api.CameraErrorReason
import com.yy.yycampro.camera.log.CameraLog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class CameraDeviceController(
    @JvmField val cameraManager: CameraManager,
    @JvmField val listener: CameraSupplier,
    @JvmField val openedHandler: CaptureAction,
    @JvmField val disconnectedHandler: CaptureAction,
    @JvmField val errorHandler: CaptureAction,
    errorCallback: CaptureAction
) {
    @JvmField
    @Volatile
    var cameraDevice: CameraDevice? = null

    @JvmField
    val errorCallback: (CameraError) -> Any? = errorCallback

    @JvmField
    val timeoutScheduler: ScheduledExecutorService = closeTimeouts

    @JvmField
    val logger: CameraLog.Logger = CameraLog.create(CameraLog.Category.CAPTURE, "Camera2DeviceController")

    @JvmField
    var cameraId: String? = null

    @JvmField
    val requestTracker = CameraRequestTracker<Any?>()


    /**
     * When the returned future completes, the scheduled timeout handle is closed. If scheduling
     * fails, the error is only logged and the close still proceeds. An entry whose close throws
     * fails closeFuture and removes it from pendingCloses, and the remaining entries are still
     * closed.
     */
    fun close(): CompletableFuture<Any?> {
        this.cameraDevice = null
        val future = CompletableFuture<Any?>()
        val cameraId = this.cameraId
        try {
            // Warn if the device has not reported onClosed within 5 seconds.
            val timeout = timeoutScheduler.schedule({ if (!future.isDone) reportCloseTimeout(cameraId) }, 5000L, TimeUnit.MILLISECONDS)
            future.whenComplete { _, _ -> timeout.cancel(false) }
        } catch (t: Throwable) {
            logger.error("Camera2 关闭超时告警调度失败", t)
        }
        val tracker = this.requestTracker
        val closeFuture = CompletableFuture<Unit>()
        val pendingCloses = tracker.waiters
        pendingCloses.add(closeFuture)
        tracker.current = null
        // The loop runs over a copied list of the entries, so later changes to the map do not
        // affect this iteration.
        for (entry in tracker.pending.values.toList()) {
            entry.closed = true
            try {
                entry.device?.close()
            } catch (t: Throwable) {
                closeFuture.completeExceptionally(t)
                pendingCloses.remove(closeFuture)
            }
        }
        tracker.drainWaiters()
        closeFuture.whenComplete { _, error -> if (error == null) future.complete(Unit) else future.completeExceptionally(error) }
        return future
    }

    /**
     * Reports a close timeout as a SERVICE_ERROR CameraError to errorCallback; an exception from
     * the callback is logged and swallowed.
     */
    private fun reportCloseTimeout(cameraId: String?) {
        // A null cameraId produces the text "Camera null close timed out after 5000ms".
        val message = "Camera $cameraId close timed out after 5000ms" +
            "; waiting for onClosed, input Surface remains owned"
        logger.info(message)
        try {
            errorCallback.invoke(CameraError(CameraErrorReason.SERVICE_ERROR, message, true, cameraId))
        } catch (t: Throwable) {
            logger.error("Camera2 关闭超时回调失败", t)
        }
    }

    companion object {
        /** One daemon thread serves every controller's close-timeout warnings. */
        private val closeTimeouts = Executors.newSingleThreadScheduledExecutor { r ->
            Thread(r, "camera2-close-timeout").apply { isDaemon = true }
        }
    }

}
