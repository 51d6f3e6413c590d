/*
 * Adapts a CameraApi device for callers. It builds camera state from the device and its debug
 * snapshot, sends async requests through an optional host requester before trying the device, and
 * logs failed CameraResult values.
 */
package unnamed

import java.util.concurrent.CompletableFuture
import tv.athena.klog.api.KLog

class CameraSessionAdapter(
    val device: CameraApi
) : SharedConstants {

    /**
     * This is null when the device is not an EffectSource2, and it is resolved only once, at
     * construction.
     */
    val host = (device as? EffectSource2)?.requester()

    fun getCameraState(): CameraFrameBackendBinding {
        val snapshot = device.getDebugInfo()
        // A null debug snapshot gives mirroring false and frame rate 0. A negative rate such as -3
        // is clamped to 0.
        return CameraFrameBackendBinding(
            isFrontCamera = device.isFrontCamera,
            processedOutputMirrorEnabled = snapshot?.processedOutputMirrorEnabled ?: false,
            frameRate = snapshot?.texturePipeline?.frameRate?.coerceAtLeast(0L) ?: 0L
        )
    }

    // Tries the host's requester first, then the device itself; fails when neither supports requests.
    fun sendRequestAsync(request: CameraFrameProcessor): CompletableFuture<Any>? {
        // A null future from the host also falls through to the device check.
        return host?.requestAsync(request)
            ?: if (device is AsyncRequester) device.requestAsync(request)
            else CompletableFuture<Any>().apply {
                completeExceptionally(UnsupportedOperationException("能力式装配需要真实处理器配置完成协议"))
            }
    }

    companion object {
        @JvmStatic
        fun logFailure(result: CameraResult<*>, action: String) {
            if (result !is CameraResult.Failure) {
                return
            }

            KLog.w(
                "CameraSessionAdapter",
                "$action failed reason=${result.reason} backendCode=${result.backendCode} message=${result.message}"
            )
        }
    }
}
