/*
 * Turns the download listener's callbacks into the result of a suspended coroutine. Completion
 * resumes with true, while failure and cancellation both resume with false, so the waiting caller
 * never receives an exception from these paths and cannot tell failure from cancellation.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.core.tempdata.ServerEffect

class ServerEffectDownloadCallback(
    val continuation: CancellableContinuation<Boolean>,
    val effect: ServerEffect
) : EffectDownloadListener() {

    override fun onSuccess(msg: String?) {
        BeautyLog.logInfo("ServerEffectExt", "[downloadEffect] [ServerEffect download onComplete] msg:$msg")
        // The continuation can be resumed only once, so at most one of these callbacks may fire
        // per download.
        continuation.resumeWith(Result.success(true))
    }

    override fun onError(errorCode: Int, errorInfo: String?) {
        BeautyLog.logError(
            "ServerEffectExt",
            "[downloadEffect] [ServerEffect download onFailure] errorCode:${errorCode}, errorInfo:$errorInfo, effect:$effect"
        )
        continuation.resumeWith(Result.success(false))
    }

    override fun onCancel() {
        BeautyLog.logInfo("ServerEffectExt", "[downloadEffect] [ServerEffect download onCanceled] ")
        continuation.resumeWith(Result.success(false))
    }
}
