package unnamed

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

/** Logs the server's answer to deleting a backed-up beauty config; the local list is updated apart. */
class DeleteBackupCallback : BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp> {
    override fun onSuccess(body: SuccessBody<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp>) {
        BeautyLog.logInfo(TAG, "delBackupLiveBeautyConfig success: $body")
    }

    override fun onFailure(body: FailureBody) {
        BeautyLog.logError(TAG, "delBackupLiveBeautyConfig failed: $body")
    }

    private companion object {
        const val TAG = "BeautyHistoryRepository"
    }
}
