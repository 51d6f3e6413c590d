/*
 * Checks and sets on-screen text and subscribes to its audit and broadcast pushes. The two request
 * methods deliver their protobuf responses through a BeautyResponseCallback. Each register method
 * keeps a SuccessListener and returns a String key, and each unRegister method takes a String key,
 * so callers must hold on to the key to stop receiving pushes.
 */
package tv.athena.live.beauty.innovation.adapter.api

import com.yy.lpfm2.screentext.domain.pb.nano.Lpfm2ClientScreentext
import unnamed.BeautyResponseCallback
import unnamed.SuccessListener

interface IScreenTextApi {
//    检测当前文言是否可用
    fun checkAvailable(
        req: Lpfm2ClientScreentext.CheckAvailableReq,
        callback: BeautyResponseCallback<Lpfm2ClientScreentext.CheckAvailableResp>
    )

    //    设置屏幕文言
    fun setScreenText(
        req: Lpfm2ClientScreentext.SetScreenTextReq,
        callback: BeautyResponseCallback<Lpfm2ClientScreentext.SetScreenTextResp>
    )

    //    注册审核状态回调
    fun registerAuditUnicast(callback: SuccessListener<Lpfm2ClientScreentext.AuditUnitcast>): String

    //    取消注册审核状态回调
    fun unRegisterAuditUnicast(key: String)

    //    注册文言广播回调
    fun registerScreenTextBroadcast(callback: SuccessListener<Lpfm2ClientScreentext.ScreenTextBroadcast>): String

    //    取消注册文言广播回调
    fun unRegisterScreenTextBroadcast(key: String)
}
