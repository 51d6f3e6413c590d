/*
 * Bridges a callback-style token request into a coroutine by resuming the given continuation. A
 * failure callback, a null body or a nonzero result resumes it with a RuntimeException, and only
 * result 0 resumes it with the response.
 */
package unnamed

import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.extension.LiveBeautyBosUploader
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

class BosTokenCallback(
    private val continuation: CancellableContinuation<LiveAssistPB.GetBosTokeRsp>,
    private val beautyBosUploader: LiveBeautyBosUploader
) : BeautyResponseCallback<LiveAssistPB.GetBosTokeRsp> {

    override fun onFailure(failureBody: FailureBody) {
        // Checked before every resume, so a continuation that was cancelled or already resumed is
        // never resumed again.
        if (continuation.isActive) {
            continuation.resumeWithException(RuntimeException("Get token failed: ${failureBody.msg}"))
        }
    }

    override fun onSuccess(successBody: SuccessBody<LiveAssistPB.GetBosTokeRsp>) {
        // The response is cast as nullable, so a null body gives result null here and takes the
        // error branch with "result: null".
        val body = successBody.rsp as LiveAssistPB.GetBosTokeRsp?
        beautyBosUploader.logger?.i("LiveBeautyBosUploader", "getBosToken onMessageSuccess $body")
        val isSuccess = body?.result == 0
        if (isSuccess) {
            if (continuation.isActive) {
                continuation.resume(body!!)
            }
        } else {
            if (continuation.isActive) {
                continuation.resumeWithException(RuntimeException("Get token error result: ${body?.result}"))
            }
        }
    }
}
