/*
 * Covers Ovo resource work: single, batch and encrypted queries, reporting that a resource was
 * used, and notice resources. Request methods take a protobuf request and answer through a
 * BeautyResponseCallback, while the unicast listener is registered for pushes and identified
 * afterwards by the String key it returns.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo
import unnamed.BeautyResponseCallback
import unnamed.SuccessListener

/**
 * Two call styles live here: request methods report through a callback, while
 * registerOvoResourceUnicast keeps a SuccessListener until unRegisterOvoResourceUnicast is called
 * with the returned key.
 */
interface IBeautyOvoApi {
    //    查询Ovo资源请求
    fun queryOvoData(
        req: Lpfm2Ovo.SelectCommonReq,
        callback: BeautyResponseCallback<Lpfm2Ovo.SelectCommonResp>
    )

    //        使用资源请求
    fun uploadUseOvoResource(
        req: Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp>
    )

    //    使用加密资源请求
    fun queryUseEncryptResourceReq(
        req: Lpfm2Ovo.UseEncryptResourceReq,
        callbcak: BeautyResponseCallback<Lpfm2Ovo.UseEncryptResourceResp>
    )

    // 批量查询Ovo资源
    fun queryMultiOvoData(
        req: Lpfm2Ovo.MultiTypeReq,
        callback: BeautyResponseCallback<Lpfm2Ovo.MultiTypeResp>
    )

    // 解密资源接口
    fun queryEncryOvoData(
        req: Lpfm2Ovo.EncSelectCommonReq,
        call: BeautyResponseCallback<Lpfm2Ovo.EncSelectCommonResp>
    )

    //  批量解密资源接口
    fun queryEncyMultiOvoData(
        req: Lpfm2Ovo.EncMultiTypeReq,
        call: BeautyResponseCallback<Lpfm2Ovo.EncMultiTypeResp>
    )

    // 美妆资源单播回调
    fun registerOvoResourceUnicast(
        callback: SuccessListener<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>
    ): String

    // 取消美妆资源单播回调
    fun unRegisterOvoResourceUnicast(key: String)

    /**
     * Works like the other queries: a QueryNoticeResourceReq in, a QueryNoticeResourceResp handed
     * to the callback.
     */
    fun queryNoticeResource(
        req: Lpfm2Ovo.QueryNoticeResourceReq,
        callback: BeautyResponseCallback<Lpfm2Ovo.QueryNoticeResourceResp>
    )
}
