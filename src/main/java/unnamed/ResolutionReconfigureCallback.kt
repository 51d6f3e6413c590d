/*
 * Completion handler for a resolution reconfiguration, called with either a result code or a
 * throwable. Under the controller's lock, it settles on one final code. On failure, it swaps the
 * adapter's override for newSession's value. It clears the controller's pending preview future if
 * that future is this one, then logs and completes the future with the code.
 */
package unnamed

import com.yy.yycampro.home.impl.camera.AppCameraController
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog

/**
 * Callback run when the reconfiguration completes
 */
internal class ResolutionReconfigureCallback(
    private val controller: AppCameraController,
    private val fallback: () -> Int,
    private val appliedFlag: Ref.BooleanRef,
    private val adapter: LegacyThunderCameraAdapter,
    private val expected: CameraCaptureParameters,
    private val newSession: Ref.ObjectRef<CameraCaptureParameters>,
    private val future: CompletableFuture<Int>,
    private val targetWidth: Int,
    private val targetHeight: Int,
    private val targetRotation: Int,
) : (Int?, Throwable?) -> Unit {

    override fun invoke(result: Int?, throwable: Throwable?) {
        synchronized(controller.lock) {
            // Examples: a throwable gives -1 whatever the result is, result 0 defers to fallback,
            // a null result gives -1, and any other code, say 3, passes through unchanged.
            val resolved = when {
                throwable != null -> -1
                result == 0 -> fallback.invoke()
                else -> result ?: -1
            }
            // On failure, put back the previous override if ours is still in place
            if (resolved != 0 && appliedFlag.element) {
                val applied = newSession.element
                synchronized(adapter) {
                    // The check is by identity, so an override that was set to some other object
                    // in the meantime is left untouched.
                    if (adapter.configOverride === expected) {
                        adapter.configOverride = applied
                    }
                }
            }
            // The field is cleared only while it still points at this future, so a newer pending
            // reconfiguration keeps its entry.
            if (controller.pendingPreviewFuture === future) {
                controller.pendingPreviewFuture = null
            }
            KLog.i(
                "AppCameraController",
                "规格重配完成 target=${targetWidth}x${targetHeight}@$targetRotation result=$resolved error=${throwable?.javaClass?.simpleName}",
            )
            future.complete(resolved)
        }
    }
}
