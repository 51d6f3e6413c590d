/*
 * Handles the server's reply to a manual history query: a reply whose baseResp code is 0 is
 * processed in a coroutine on the repository's scope, and anything else is only logged.
 */
package tv.athena.live.beauty.component.ui.newui.effect.repo

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlinx.coroutines.launch
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import unnamed.BeautyLog
import unnamed.BeautyResponseCallback

internal class ManualHistoryQueryCallback(private val repository: BeautyHistoryRepository) :
    BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp> {
    override fun onSuccess(body: SuccessBody<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp>) {
        // A null rsp or baseResp makes the comparison false, so it is logged as an error like any
        // non-zero code.
        val rsp = body.rsp
        if (rsp != null && rsp.baseResp?.code == 0) {
            repository.scope.launch {
                repository.onManualItemsQueried(rsp)
            }
        } else {
            BeautyLog.logError(BeautyHistoryRepository.TAG, "queryManualHistoryData success ${body.rsp?.baseResp}")
        }
    }

    override fun onFailure(body: FailureBody) {
        BeautyLog.logError(BeautyHistoryRepository.TAG, "queryManualHistoryData fail:$body")
    }
}
