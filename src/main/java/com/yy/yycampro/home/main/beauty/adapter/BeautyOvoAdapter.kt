/*
 * Connects the beauty module's IBeautyOvoApi to PbService. Each request method launches a
 * coroutine on the shared IO scope and sends the given protobuf request through requestPB with a
 * fixed name, number pair and "0". It logs the result, then hands the caller's callback either a
 * SuccessBody holding the response or a FailureBody. The methods differ only in message types and
 * numbers. For push updates, the same OvoResourceUnitcast instance is passed to both register and
 * unregister.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.OvoResourceUnitcast
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceReq
import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig.UploadUseOvoResourceResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.EncMultiTypeReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.EncMultiTypeResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.EncSelectCommonReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.EncSelectCommonResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.MultiTypeReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.MultiTypeResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.QueryNoticeResourceReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.QueryNoticeResourceResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.SelectCommonReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.SelectCommonResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.UseEncryptResourceReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.UseEncryptResourceResp
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import unnamed.BeautyResponseCallback
import unnamed.SuccessListener

/**
 * 只负责与yycampro 交互数据
 */
@ServiceRegister(serviceInterface = IBeautyOvoApi::class)
class BeautyOvoAdapter : IBeautyOvoApi {

    /**
     * SupervisorJob keeps one failed request from cancelling the scope or other requests still
     * running. Because of Dispatchers.IO, every callback below runs on an IO worker thread, so
     * callers that touch UI need to switch threads themselves.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * One shared instance passed to PbService.register and later to unregister. unregister
     * receives nothing else, so this object is what ties the two calls together.
     */
    private val mOvoResourceBroadCast: OvoResourceUnitcast = OvoResourceUnitcast()
    private val TAG = "BeautyOvoAdapter"

    override fun queryEncryOvoData(
        req: EncSelectCommonReq,
        call: BeautyResponseCallback<EncSelectCommonResp>
    ) {
        mScope.launch {
            // The trailing lambda builds a fresh EncSelectCommonResp as the response type
            // requestPB returns. 2032, 19 and "0" are passed through unchanged.
            val result = PbService.requestPB(
                req, "EncSelectCommonReq", 2032, 19, "0"
            ) {
                EncSelectCommonResp()
            }
            KLog.i(TAG, "queryEncryOvoData $result")
            // Every outcome where getOrNull yields null becomes the same FailureBody text, so the
            // callback cannot tell causes apart. The log line above keeps the full result for
            // diagnosis.
            if (result.getOrNull() != null) {
                // getOrNull is read again; the !! cannot throw because result is a local val
                // already checked on the previous line.
                call.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                call.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun queryEncyMultiOvoData(
        req: EncMultiTypeReq,
        call: BeautyResponseCallback<EncMultiTypeResp>
    ) {
        // Same launch, request, log and dispatch sequence, here for the encrypted multi-type query
        // with 2032 and 23. A failed call logs "EncMultiTypeReq" followed by the result, then
        // delivers FailureBody("get message failed").
        mScope.launch {
            val result = PbService.requestPB(
                req, "EncMultiTypeReq", 2032, 23, "0"
            ) {
                EncMultiTypeResp()
            }
            KLog.i(TAG, "EncMultiTypeReq $result")
            if (result.getOrNull() != null) {
                call.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                call.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun queryMultiOvoData(
        req: MultiTypeReq,
        callback: BeautyResponseCallback<MultiTypeResp>
    ) {
        // Plain multi-type query, sent with 2032 and 5. The response reaches callback only after
        // the coroutine finishes, never before this method returns.
        mScope.launch {
            val result = PbService.requestPB(
                req, "MultiTypeReq", 2032, 5, "0"
            ) {
                MultiTypeResp()
            }
            KLog.i(TAG, "queryMultiOvoData $result")
            if (result.getOrNull() != null) {
                callback.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun queryNoticeResource(
        req: QueryNoticeResourceReq,
        callback: BeautyResponseCallback<QueryNoticeResourceResp>
    ) {
        // Notice-resource query, sent with 2032 and 7. It keeps the same null-means-failure rule
        // as the other queries.
        mScope.launch {
            val result = PbService.requestPB(
                req, "QueryNoticeResourceReq", 2032, 7, "0"
            ) {
                QueryNoticeResourceResp()
            }
            KLog.i(TAG, "queryNoticeResource $result")
            if (result.getOrNull() != null) {
                callback.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun queryOvoData(
        req: SelectCommonReq,
        callback: BeautyResponseCallback<SelectCommonResp>
    ) {
        // Common select query, sent with 2032 and 1.
        mScope.launch {
            val result = PbService.requestPB(
                req, "SelectCommonReq", 2032, 1, "0"
            ) {
                SelectCommonResp()
            }
            KLog.i(TAG, "queryOvoData $result")
            if (result.getOrNull() != null) {
                callback.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun queryUseEncryptResourceReq(
        req: UseEncryptResourceReq,
        callbcak: BeautyResponseCallback<UseEncryptResourceResp>
    ) {
        // Encrypted-resource use request, sent with 2032 and 17. The result goes to the callbcak
        // parameter as named.
        mScope.launch {
            val result = PbService.requestPB(
                req, "UseEncryptResourceReq", 2032, 17, "0"
            ) {
                UseEncryptResourceResp()
            }
            KLog.i(TAG, "UseEncryptResourceReq $result")
            if (result.getOrNull() != null) {
                callbcak.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                callbcak.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun registerOvoResourceUnicast(callback: SuccessListener<OvoResourceUnitcast>): String {
        KLog.i(TAG, "BeautyOvoAdapter registerOvoResourceUnicast")
        // Each pushed message arrives through this lambda. Null payloads are dropped without a
        // call, so the listener only ever receives non-null OvoResourceUnitcast values wrapped in
        // SuccessBody.
        PbService.register(2024, 1001, mOvoResourceBroadCast) { message ->
            val ovoResource = message as OvoResourceUnitcast?
            if (ovoResource != null) {
                callback.onSuccess(SuccessBody(ovoResource))
            }
        }
        return ""
    }

    override fun unRegisterOvoResourceUnicast(key: String) {
        KLog.i(TAG, "BeautyOvoAdapter unRegisterOvoResourceUnicast")
        // The key argument is not read. Unregistering relies only on the shared
        // mOvoResourceBroadCast instance handed to register.
        PbService.unregister(mOvoResourceBroadCast)
    }

    override fun uploadUseOvoResource(
        req: UploadUseOvoResourceReq,
        callback: BeautyResponseCallback<UploadUseOvoResourceResp>
    ) {
        mScope.launch {
            // Unlike the query methods, this upload uses 2024, the same first number as the
            // unicast registration, together with 5. Its response follows the same success or
            // failure split on an IO thread.
            val result = PbService.requestPB(
                req, "UploadUseOvoResourceReq", 2024, 5, "0"
            ) {
                UploadUseOvoResourceResp()
            }
            KLog.i(TAG, "uploadUseOvoResource $result")
            if (result.getOrNull() != null) {
                callback.onSuccess(SuccessBody(result.getOrNull()!!))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }
}
