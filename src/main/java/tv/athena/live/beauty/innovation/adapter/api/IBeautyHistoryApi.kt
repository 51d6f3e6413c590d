/*
 * Adds, deletes and queries backup copies of the live beauty configuration. Each method sends its
 * own protobuf request and hands the paired response type to a BeautyResponseCallback, so results
 * only come back through the callback and nothing is returned directly.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import unnamed.BeautyResponseCallback

interface IBeautyHistoryApi {
    fun addBackupLiveBeautyConfigReq(
        req: Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp>
    )

    fun delBackupLiveBeautyConfigReq(
        req: Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp>
    )

    fun qryBackupLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp>
    )
}
