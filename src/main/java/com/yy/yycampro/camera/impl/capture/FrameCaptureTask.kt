/*
 * Runs on the main thread after a capture reports success and decides the final status from
 * current state. A stale session gives CANCELLED, and disabled video or a missing or changed
 * surface gives NO_SURFACE. With a valid surface, the frame token decides between NO_FRAME,
 * CANCELLED and SUCCESS. Any status but SUCCESS returns the bitmap before the callback runs.
 */
package com.yy.yycampro.camera.impl.capture

import com.yy.yycampro.camera.api.CameraFrameCaptureStatus
import unnamed.CameraFrameCaptureResult

// 在主线程上校验当前帧与窗口，再把捕获结果交给回调
class FrameCaptureTask(
    val owner: CameraPreviewBinder,
    val request: CameraPreviewBinder.FrameCaptureRequest,
    val statusCode: Int?
) : () -> Unit {
    override fun invoke() {
        // Read first and compared with the request's token; a different token yields CANCELLED.
        val token = owner.frameSource.invoke()
        val status = if (!owner.isCurrentSession(request.session, request.sessionId)) {
            CameraFrameCaptureStatus.CANCELLED
        } else if (owner.videoEnabled && owner.lastState.surfaceValid &&
            owner.lastState.surface === request.session.surface
        ) {
            if (token == null) {
                CameraFrameCaptureStatus.NO_FRAME
            } else if (token != request.token) {
                CameraFrameCaptureStatus.CANCELLED
            } else {
                CameraFrameCaptureStatus.SUCCESS
            }
        } else {
            CameraFrameCaptureStatus.NO_SURFACE
        }
        val succeeded = status == CameraFrameCaptureStatus.SUCCESS
        request.succeeded = succeeded
        if (!succeeded) {
            request.releaseOutput()
        }
        // Exceptions thrown by the callback are swallowed, so the task itself never fails.
        runCatching {
            request.callback.onResult(
                CameraFrameCaptureResult(
                    status,
                    if (request.succeeded) request.bitmap else null,
                    statusCode
                )
            )
        }
    }
}
