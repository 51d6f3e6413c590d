/*
 * Connects the beauty module's screen-text calls to PbService. The two request methods run on a
 * background scope, send a protobuf request and turn the reply into a success or failure callback.
 * The register methods subscribe a listener to audit unicasts or screen-text broadcasts. Each
 * subscription is tied to its own prototype field, and the matching unregister method passes that
 * field back to PbService without using its key argument.
 */
package com.yy.yycampro.home.main.beauty.adapter

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import com.yy.yycampro.baselib.utils.pb.PbService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi
import unnamed.BeautyResponseCallback
import unnamed.SuccessListener

@ServiceRegister(serviceInterface = IScreenTextApi::class)
class ScreenTextAdapter : IScreenTextApi {

    internal val TAG = "ScreenTextAdapter"

    /**
     * SupervisorJob keeps one failing request coroutine from cancelling the scope, so later calls
     * can still launch. Dispatchers.IO keeps the request off the caller's thread, and callbacks
     * are invoked from that IO thread.
     */
    private val mScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Each field serves as both the prototype for register and the handle for unregister, so a
     * register/unregister pair must use the same field.
     */
    private val mAuditBroadCast = Lpfm2ClientScreentext.AuditUnitcast()
    private val mScreenTextBroadCast = Lpfm2ClientScreentext.ScreenTextBroadcast()

    override fun checkAvailable(req: Lpfm2ClientScreentext.CheckAvailableReq, callback: BeautyResponseCallback<Lpfm2ClientScreentext.CheckAvailableResp>) {
        mScope.launch {
            // The lambda supplies an empty CheckAvailableResp for the reply to be built into. The
            // logged result shows the outcome before it becomes a callback.
            val result = PbService.requestPB(req, "CheckAvailableReq", 2021, 3, "0") {
                Lpfm2ClientScreentext.CheckAvailableResp()
            }
            KLog.i(TAG, "checkAvailable $result")
            // Any result without a response follows the else branch, so every kind of failure
            // reaches the caller as the same fixed message.
            val resp = result.getOrNull()
            if (resp != null) {
                callback.onSuccess(SuccessBody(resp))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun registerAuditUnicast(callback: SuccessListener<Lpfm2ClientScreentext.AuditUnitcast>): String {
        KLog.i(TAG, "ScreenText registerAuditUnicast")
        // Null payloads are dropped without calling the listener. The returned string is empty
        // whatever happens.
        PbService.register(2021, 1002, mAuditBroadCast) { data ->
            if (data != null) {
                callback.onSuccess(SuccessBody(data))
            }
        }
        return ""
    }

    override fun registerScreenTextBroadcast(callback: SuccessListener<Lpfm2ClientScreentext.ScreenTextBroadcast>): String {
        KLog.i(TAG, "ScreenText registerScreenTextBroadcast")
        PbService.register(2021, 1001, mScreenTextBroadCast) { data ->
            if (data != null) {
                callback.onSuccess(SuccessBody(data))
            }
        }
        return ""
    }

    override fun setScreenText(req: Lpfm2ClientScreentext.SetScreenTextReq, callback: BeautyResponseCallback<Lpfm2ClientScreentext.SetScreenTextResp>) {
        mScope.launch {
            // Works the same way as checkAvailable, with a different request name, command pair
            // and response type.
            val result = PbService.requestPB(req, "SetScreenTextReq", 2021, 1, "0") {
                Lpfm2ClientScreentext.SetScreenTextResp()
            }
            KLog.i(TAG, "setScreenText $result")
            val resp = result.getOrNull()
            if (resp != null) {
                callback.onSuccess(SuccessBody(resp))
            } else {
                callback.onFailure(FailureBody("get message failed"))
            }
        }
    }

    override fun unRegisterAuditUnicast(key: String) {
        KLog.i(TAG, "ScreenText unRegisterAuditUnicast")
        PbService.unregister(mAuditBroadCast)
    }

    override fun unRegisterScreenTextBroadcast(key: String) {
        KLog.i(TAG, "ScreenText unRegisterScreenTextBroadcast")
        PbService.unregister(mScreenTextBroadCast)
    }

}
