/*
 * Only logs the outcome of a request to delete a backed-up beauty config, under the
 * BeautyHistoryRepository tag. It logs the response on success and the failure body otherwise, and
 * changes no state.
 */
package unnamed

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

/**
 * description: 美颜历史记录删除结果回调
 */
class BeautyHistoryDeleteCallback : BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp> {

    override fun onSuccess(body: SuccessBody<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp>) {
        BeautyLog.logInfo("BeautyHistoryRepository", "delManualItem success: ${body.rsp}")
    }

    override fun onFailure(body: FailureBody) {
        BeautyLog.logError("BeautyHistoryRepository", "delManualItem fail:$body")
    }
}
