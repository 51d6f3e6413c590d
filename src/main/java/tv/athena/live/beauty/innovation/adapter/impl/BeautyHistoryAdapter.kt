/*
 * Refuses every backup-config operation (add, delete and query) at once. Each method ignores its
 * request and calls onFailure with a fixed message and code -1, without logging. No state is kept,
 * so calls may come in any order, and a query or delete never sees an earlier add.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig

import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyHistoryApi

import unnamed.BeautyResponseCallback

@ServiceRegister(serviceInterface = IBeautyHistoryApi::class)
class BeautyHistoryAdapter : IBeautyHistoryApi {
    override fun addBackupLiveBeautyConfigReq(
        req: Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp>
    ) {
        // Failure is reported synchronously inside this call, so the caller's failure handler runs
        // before the call returns to it.
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun delBackupLiveBeautyConfigReq(
        req: Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun qryBackupLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }
}
