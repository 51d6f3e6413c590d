/*
 * Deferred camera-session callback: toggles Camera2 NV21 (YUV) demand on a camera session and
 * completes a future with whether the change was applied. Only kind 1 is ever built (by
 * Nv21DemandSetter); kinds 0 (camera-mode re-apply) and 2 (video-session start
 * failure) have no callers and are not kept. The untyped slots are cast back on invoke, so a
 * mismatched slot throws ClassCastException.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraSession
import java.util.concurrent.CompletableFuture

/** 按 kind 选择执行的延迟回调。 */
class SessionCallbackAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val flag: Boolean,
    val kind: Int,
) : () -> Any {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any = when (kind) {
        1 -> {
            val session = first as CameraSession
            val condition = second as () -> Boolean
            val future = third as CompletableFuture<Boolean>
            // Any Throwable, including one from condition(), completes the future exceptionally
            // instead of escaping invoke.
            try {
                if (!session.released && session.running && condition()) {
                    // Enabling YUV requires the stream to have been reserved; disabling is never
                    // checked.
                    if (flag && !session.yuvStreamReserved) {
                        throw IllegalStateException("本次 Camera2 未预留 YUV 流，需显式停止后重开")
                    }
                    session.captureSettings.setExactNv21Demand(flag)
                    future.complete(true)
                } else {
                    future.complete(false)
                }
            } catch (e: Throwable) {
                future.completeExceptionally(e)
            }
            Unit
        }
        else -> throw IllegalArgumentException("unknown kind $kind")
    }
}
