/*
 * Bridges a callback for a beauty config backup request into a suspended coroutine. Success
 * resumes the waiting continuation with true and failure resumes it with false. Both outcomes are
 * logged under the BeautyHistoryRepository tag.
 */
package unnamed

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import kotlin.coroutines.resume

internal class AddManualItemCallback(
    private val continuation: CancellableContinuation<Boolean>
) : BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp> {
    override fun onSuccess(body: SuccessBody<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp>) {
        BeautyLog.logInfo("BeautyHistoryRepository", "addManualItem success:${body.rsp}")
        // The isActive check keeps a caller that was cancelled or already resumed from being
        // resumed again.
        if (continuation.isActive) {
            continuation.resume(true)
        }
    }

    override fun onFailure(body: FailureBody) {
        BeautyLog.logError("BeautyHistoryRepository", "addManualItem fail:$body")
        if (continuation.isActive) {
            continuation.resume(false)
        }
    }
}
