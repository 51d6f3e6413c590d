/*
 * Binds a preview view to the session's camera and detaches it. attachPreview uses
 * session.releaseStarted as an in-flight flag so only one bind runs at a time. It takes the camera
 * under session.lock and binds outside the lock. Under the lock again, it publishes the binding
 * with a new sequence number unless the session was released meanwhile. detach reads the same flag
 * and state under the lock.
 */
package unnamed

import android.content.Context
import android.view.View

import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession

import unnamed.CameraResult.Failure as CameraFailure
import unnamed.CameraResult.Success as CameraSuccess

class VideoPreviewController(
    private val session: DefaultVideoCapabilitySession,
) : VideoPreviewHost {
    override fun createPreview(context: Context): View = session.renderer.createPreviewView(context)

    /**
     * Fails if the session is released or a bind is in flight. With no binding it succeeds without
     * doing any work; otherwise it returns the binding's own detach result.
     */
    override fun detach(): CameraResult<Unit> {
        val current =
            synchronized(session.lock) {
                if (session.released) {
                    return DefaultVideoCapabilitySession.errorResult(
                        CameraFailureReason.NOT_INITIALIZED,
                        "VideoFramework 已释放",
                    )
                }
                if (session.releaseStarted.get()) {
                    return DefaultVideoCapabilitySession.errorResult(CameraFailureReason.BUSY, "窗口绑定提交尚未返回")
                }
                session.binding
            }
        return current?.detach() ?: CameraSuccess(Unit)
    }

    /**
     * Same as attachPreview, but drops the binding from a success.
     */
    override fun bindPreview(view: View): CameraResult<Unit> =
        when (val result = attachPreview(view)) {
            is CameraSuccess -> {
                CameraSuccess(Unit)
            }

            is CameraFailure -> {
                result
            }
        }

    override fun attachPreview(view: View): CameraResult<PreviewBinding> {
        // Only one window binding may be in flight at a time.
        if (!session.releaseStarted.compareAndSet(false, true)) {
            return synchronized(session.lock) {
                if (session.released) {
                    DefaultVideoCapabilitySession.errorResult(
                        CameraFailureReason.NOT_INITIALIZED,
                        "VideoFramework 已释放",
                    )
                } else {
                    DefaultVideoCapabilitySession.errorResult(CameraFailureReason.BUSY, "另一窗口提交尚未返回")
                }
            }
        }
        try {
            val camera =
                synchronized(session.lock) {
                    if (session.released) {
                        return DefaultVideoCapabilitySession.errorResult(
                            CameraFailureReason.NOT_INITIALIZED,
                            "VideoFramework 已释放",
                        )
                    }
                    val current = session.requireCamera()
                    // Marks an operation in progress. endOperation in the inner finally undoes it
                    // on every exit, early returns included.
                    session.pendingOperations++
                    current
                }
            try {
                // CaptureLifecycle cameras bind asynchronously, and their pending result goes into
                // the binding. Other cameras bind synchronously, leaving pending null.
                val pending =
                    try {
                        if (camera is CaptureLifecycle) {
                            camera.bindPreviewAsync(view)
                        } else {
                            val result = camera.setPreviewView(view)
                            if (result is CameraFailure) {
                                return result
                            }
                            null
                        }
                    } catch (e: IllegalArgumentException) {
                        // IllegalArgumentException maps to INVALID_ARGUMENT and any other
                        // throwable maps to BACKEND_ERROR. Both use the exception message when
                        // present.
                        return DefaultVideoCapabilitySession.errorResult(
                            CameraFailureReason.INVALID_ARGUMENT,
                            e.message ?: "预览窗口类型不匹配",
                        )
                    } catch (e: Throwable) {
                        return DefaultVideoCapabilitySession.errorResult(
                            CameraFailureReason.BACKEND_ERROR,
                            e.message ?: "绑定预览失败",
                        )
                    }
                val sequence =
                    synchronized(session.lock) {
                        // Rises by one per backend bind, for example from 4 to 5, even when the
                        // release check below then rejects the binding.
                        val next = session.bindingSequence + 1L
                        session.bindingSequence = next
                        next
                    }
                val binding = PreviewBinding(pending, sequence, session, camera)
                return synchronized(session.lock) {
                    if (session.released) {
                        DefaultVideoCapabilitySession.errorResult(
                            CameraFailureReason.NOT_INITIALIZED,
                            "VideoFramework 已释放",
                        )
                    } else {
                        session.activeBindingSequence = sequence
                        session.binding = binding
                        CameraSuccess(binding)
                    }
                }
            } finally {
                session.endOperation()
            }
        } finally {
            // Clears the flag on every exit, early returns included, so later binds and detach do
            // not stay BUSY.
            session.releaseStarted.set(false)
        }
    }
}
