/*
 * Answers every OVO data request (encrypted or plain, single or multi-type) with an immediate
 * failure, and accepts unicast listeners without keeping them. Each request method ignores its req
 * and calls onFailure synchronously with a fixed message and code -1. The register and unregister
 * pair keeps no state. The listener is dropped and the returned key is the same constant for every
 * call, so unregistering has nothing to match against.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi

import unnamed.BeautyResponseCallback
import unnamed.SuccessListener

@ServiceRegister(serviceInterface = IBeautyOvoApi::class)
class BeautyOvoAdapter : IBeautyOvoApi {

    override fun queryEncryOvoData(
        req: Lpfm2Ovo.EncSelectCommonReq,
        call: BeautyResponseCallback<Lpfm2Ovo.EncSelectCommonResp>
    ) {
        // All request methods here share this message and code -1, so a caller cannot tell from
        // the body alone which query failed.
        call.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryEncyMultiOvoData(
        req: Lpfm2Ovo.EncMultiTypeReq,
        call: BeautyResponseCallback<Lpfm2Ovo.EncMultiTypeResp>
    ) {
        call.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryMultiOvoData(
        req: Lpfm2Ovo.MultiTypeReq,
        callback: BeautyResponseCallback<Lpfm2Ovo.MultiTypeResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryNoticeResource(
        req: Lpfm2Ovo.QueryNoticeResourceReq,
        callback: BeautyResponseCallback<Lpfm2Ovo.QueryNoticeResourceResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryOvoData(
        req: Lpfm2Ovo.SelectCommonReq,
        callback: BeautyResponseCallback<Lpfm2Ovo.SelectCommonResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    override fun queryUseEncryptResourceReq(
        req: Lpfm2Ovo.UseEncryptResourceReq,
        callbcak: BeautyResponseCallback<Lpfm2Ovo.UseEncryptResourceResp>
    ) {
        callbcak.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }

    /**
     * The SuccessListener is never stored or called, so no OvoResourceUnitcast ever reaches it.
     */
    override fun registerOvoResourceUnicast(callback: SuccessListener<Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast>): String {
        KLog.i("InnovationAdapter", "BeautyOvoAdapter registerOvoResourceUnicast")
        //直接返回一个空key
        return ""
    }

    /**
     * This method only logs. The key is not read, so any value is accepted, even one that
     * registration never returned.
     */
    override fun unRegisterOvoResourceUnicast(key: String) {
        KLog.i("InnovationAdapter", "BeautyOvoAdapter unRegisterOvoResourceUnicast")
    }

    override fun uploadUseOvoResource(
        req: Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceReq,
        callback: BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp>
    ) {
        callback.onFailure(FailureBody("中间适配层,直接返回失败", -1))
    }
}
