/*
 * Declares reads and writes of live beauty and filter settings; each call takes a protobuf request
 * and delivers its matching response through a BeautyResponseCallback rather than returning it.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import unnamed.BeautyResponseCallback

interface IBeautyConfigApi {

//    获取美颜、滤镜信息
    fun getLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.GetLiveBeautyConfigResp>
    )

//    设置美颜、滤镜信息
    fun setLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>
    )
}
