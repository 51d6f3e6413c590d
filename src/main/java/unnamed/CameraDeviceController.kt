/*
 * Holds a Camera2 device and its request tracker and closes them asynchronously. close clears the
 * device reference, schedules a five-second timeout warning, and closes every tracked entry. The
 * returned future completes once the tracker's close future settles.
 */
package unnamed

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import com.yy.yycampro.camera.log.CameraLog
import java.util.concurrent.CompletableFuture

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
    val timeoutScheduler: ActionHolder = ActionHolder()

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
            val timeoutTask = CameraTask(4, cameraId, this)
            // Warn if the device has not reported onClosed within 5 seconds.
            val closeable = timeoutScheduler.scheduler.invoke(5000L, CameraTask(3, future, timeoutTask)) as AutoCloseable
            future.whenComplete(BiConsumerAdapter(17, CloseableTask(closeable, 4)))
        } catch (t: Throwable) {
            logger.error("Camera2 关闭超时告警调度失败", t)
        }
        val tracker = this.requestTracker
        val closeFuture = CompletableFuture<Any?>()
        val pendingCloses = tracker.pendingCloses
        pendingCloses.add(closeFuture)
        tracker.current = null
        // The loop runs over a copied list of the entries, so later changes to the map do not
        // affect this iteration.
        for (entry in tracker.entries.values.toList()) {
            entry.closing = true
            try {
                entry.device?.close()
            } catch (t: Throwable) {
                closeFuture.completeExceptionally(t)
                pendingCloses.remove(closeFuture)
            }
        }
        tracker.drain()
        closeFuture.whenComplete(BiConsumerAdapter(18, FutureCompleter(2, future)))
        return future
    }

}
