/*
 * Packs three deferred callbacks into one Function0: kind 0 re-applies a camera mode, kind 1
 * toggles YUV output on a camera session, and any other kind finishes a video-session start
 * through failStart. The untyped slots are cast back according to kind, so a mismatched slot
 * throws ClassCastException on invoke.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.home.impl.camera.AppCameraController
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot
import com.yy.yycampro.home.impl.camera.ThunderCameraService
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref

/** 按 kind 选择执行的延迟回调。 */
class SessionCallbackAction(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val flag: Boolean,
    val kind: Int,
) : () -> Any {

    /**
     * Puts session, future and exception into the slots with kind 2.
     */
    constructor(
        keepConfigured: Boolean,
        session: DefaultVideoSession,
        future: CompletableFuture<Unit>,
        exception: Throwable?,
    ) : this(session, future, exception, keepConfigured, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any = when (kind) {
        0 -> {
            val controller = first as AppCameraController
            val rootRef = second as Ref.ObjectRef<ThunderCameraRoot?>
            val service = third as ThunderCameraService
            val currentRoot = controller.currentRoot
            val root = rootRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property root has not been initialized")
            // Applies the mode only while the controller still holds the root and service captured
            // earlier; otherwise it returns -2 and changes nothing.
            if (currentRoot === root && controller.currentService === service) {
                controller.applyMode(controller.currentMode, flag)
            } else {
                -2
            }
        }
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
        else -> failStart(
            third as Throwable?,
            first as DefaultVideoSession,
            second as CompletableFuture<Unit>,
            flag,
        )
    }
}

private fun failStart(exception: Throwable?, session: DefaultVideoSession, future: CompletableFuture<Unit>, keepConfigured: Boolean) {
    // Cleared before the future completes, so anything chained on the future sees configured
    // already reset.
    if (!keepConfigured) session.configured = false
    // A closed session takes priority: CANCELLED is reported even when exception is null.
    if (session.closed.get()) future.completeExceptionally(
        DefaultVideoSession.failure(VideoFailureReason.CANCELLED, "配置期间会话已释放"),
    ) else if (exception == null) future.complete(Unit) else future.completeExceptionally(
        DefaultVideoSession.wrap(exception),
    )
}
