/*
 * Forwards three beauty-config backup calls (add, delete and query) as protobuf requests through
 * PbService and reports each outcome to the caller's callback. Every method returns at once: it
 * launches a coroutine in the shared mScope, waits for requestPB, logs the Result, then calls
 * exactly one of onSuccess or onFailure. The three methods differ only in their request and
 * response types, the name string and the second number passed to requestPB.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyHistoryApi
import unnamed.IResponseCallback

@ServiceRegister(serviceInterface = IBeautyHistoryApi::class)
class BeautyHistoryAdapter : IBeautyHistoryApi {
    /**
     * SupervisorJob keeps one failed request coroutine from cancelling the scope and the other
     * requests still in flight. Dispatchers.IO means the callbacks run on an IO worker thread, not
     * on the caller's thread.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    companion object {
        const val TAG = "BeautyHistoryAdapter"
    }


    override fun addBackupLiveBeautyConfigReq(
        req: Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigReq,
        callback: IResponseCallback<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp>
    ) {
        // Runs the request off the calling thread, so this method returns before the callback
        // fires.
        mScope.launch {
            // the trailing lambda creates the empty response message to parse into
            val response: Result<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp> =
                PbService.requestPB<Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigReq,
                        Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp>(
                    req,
                    "BackupLiveBeautyConfigReq",
                    2024,
                    7,
                    "0"
                ) { Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigResp() }

            // Logs the whole Result, so a failure's exception shows up here even though the
            // callback never receives it.
            KLog.i(TAG, "addBackupLiveBeautyConfigReq ${response}")
            // getOrNull yields null on any failure, and apply returns the response itself, so the
            // elvis branch runs only when there is no response. A failed Result gives
            // onFailure("get message failed"), and a successful one gives onSuccess with the
            // parsed message.
            response.getOrNull()?.apply {
                callback.onSuccess(SuccessBody(this))
            } ?: run {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun delBackupLiveBeautyConfigReq(
        req: Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigReq,
        callback: IResponseCallback<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp>
    ) {
        mScope.launch {
            // Same flow as the add request, with the delete message types and its own name string
            // and number.
            val response: Result<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp> =
                PbService.requestPB<Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigReq,
                        Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp>(
                    req,
                    "DelBackupLiveBeautyConfigReq",
                    2024,
                    15,
                    "0"
                ) { Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigResp() }

            KLog.i(TAG, "delBackupLiveBeautyConfigReq ${response}")
            response.getOrNull()?.apply {
                callback.onSuccess(SuccessBody(this))
            } ?: run {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun qryBackupLiveBeautyConfig(
        req: Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigReq,
        callback: IResponseCallback<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp>
    ) {
        mScope.launch {
            // Same flow again; the parsed query response goes to onSuccess unchanged.
            val response: Result<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp> =
                PbService.requestPB<Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigReq,
                        Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp>(
                    req,
                    "GetBackupLiveBeautyConfigReq",
                    2024,
                    9,
                    "0"
                ) { Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp() }

            KLog.i(TAG, "qryBackupLiveBeautyConfig ${response}")
            response.getOrNull()?.apply {
                callback.onSuccess(SuccessBody(this))
            } ?: run {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }
}
