/*
 * Answers screen-text requests and listener registrations without contacting anything.
 * checkAvailable and setScreenText log the whole request, then fail synchronously with a fixed
 * message and code -1. The register methods drop their listeners and return constant strings, and
 * the unregister methods only log. As a result, no audit unicast or screen-text broadcast is ever
 * delivered.
 */
package tv.athena.live.beauty.innovation.adapter.impl

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi

import unnamed.BeautyResponseCallback
import unnamed.SuccessListener

@ServiceRegister(serviceInterface = IScreenTextApi::class)
class ScreenTextAdapter : IScreenTextApi {

    override fun checkAvailable(
        req: Lpfm2ClientScreentext.CheckAvailableReq,
        callback: BeautyResponseCallback<Lpfm2ClientScreentext.CheckAvailableResp>
    ) {
        // The request is written into the log through its string form, so its content appears
        // there even though nothing else reads it.
        KLog.i("InnovationAdapter", "ScreenText checkAvailable: 请求内容 -> $req")
        callback.onFailure(FailureBody("中间适配层", -1))
    }

    override fun registerAuditUnicast(callback: SuccessListener<Lpfm2ClientScreentext.AuditUnitcast>): String {
        KLog.i("InnovationAdapter", "ScreenText registerAuditUnicast")
        // Unlike the other register methods, this one returns a fixed non-empty message rather
        // than a key. Passing that message to unRegisterAuditUnicast still has no effect.
        return "注册审计单播成功"
    }

    override fun registerScreenTextBroadcast(callback: SuccessListener<Lpfm2ClientScreentext.ScreenTextBroadcast>): String {
        KLog.i("InnovationAdapter", "ScreenText registerScreenTextBroadcast")
        return ""
    }

    override fun setScreenText(
        req: Lpfm2ClientScreentext.SetScreenTextReq,
        callback: BeautyResponseCallback<Lpfm2ClientScreentext.SetScreenTextResp>
    ) {
        KLog.i("InnovationAdapter", "ScreenText setScreenText: 请求内容 -> $req")
        callback.onFailure(FailureBody("中间适配层", -1))
    }

    override fun unRegisterAuditUnicast(key: String) {
        KLog.i("InnovationAdapter", "ScreenText unRegisterAuditUnicast")
    }

    override fun unRegisterScreenTextBroadcast(key: String) {
        KLog.i("InnovationAdapter", "ScreeText unRegisterScreenTextBroadcast")
    }
}
