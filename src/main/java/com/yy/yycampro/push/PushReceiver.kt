/*
 * Receives push broadcast callbacks and only logs them: bind and unbind results, notification
 * arrival and click, messages, interception and token events. Payloads and tokens are turned into
 * text with the platform default charset just for the log line. No callback here changes app
 * state, and the only decision made is the interception answer.
 */
package com.yy.yycampro.push

import android.content.Context
import android.util.Log
import com.yy.pushsvc.YYPushMsgBroadcastReceiver

class PushReceiver : YYPushMsgBroadcastReceiver() {
    class PushReceiverHolder

    override fun onAppBindRes(resCode: Int, account: String, context: Context) {
        Log.i("PushReceiver", "onAppBindRes resCode:$resCode, account:$account")
    }

    override fun onAppUnbindRes(resCode: Int, account: String, context: Context) {
        Log.i("PushReceiver", "onAppUnbindRes resCode:$resCode, account:$account")
    }

    override fun onCanPushMsgIntercept(
            msgId: Long,
            payload: ByteArray?,
            channelType: Int,
            flag: Int,
            context: Context
    ): Boolean {
        // Answers true for every message, whatever its channel type or flag.
        Log.e("PushReceiver", ".onCanPushMsgIntercept msgID=$msgId")
        return true
    }

    /**
     * A null payload is logged as the literal text null rather than decoded.
     */
    override fun onNotificationArrived(msgId: Long, payload: ByteArray?, context: Context, channelType: Int) {
        Log.e(
                "PushReceiver",
                ".onNotificationArrived msgID=" + msgId
                        + ", payload=" + (if (payload == null) "null" else String(
                        payload
                )) + ", channelType:" + channelType
        )
    }

    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, context: Context, channelType: Int) {
        Log.e(
                "PushReceiver",
                ".onNotificationClicked msgID=" + msgId
                        + ", payload=" + (if (payload == null) "null" else String(
                        payload
                )) + ", channelType:" + channelType
        )
    }

    override fun onPushMessageReceived(msgId: Long, payload: ByteArray?, context: Context, channelType: Int) {
        // Here the null branch yields a null String, which string concatenation still prints as
        // null.
        Log.e("PushReceiver", ".onPushMessageReceived got msg in yypushtest: msgid=" + msgId + ", msgbody = " + (if (payload == null) null else String(payload)))
    }

    override fun onPushMsgIntercept(msgId: Long, payload: ByteArray?, channelType: Int, flag: Int, context: Context) {
        Log.e(
                "PushReceiver",
                ".onPushMsgIntercept msgID=" + msgId
                        + ", payload=" + (if (payload == null) "null" else String(
                        payload
                )) + ", channelType:" + channelType
        )
    }

    /**
     * The token can be null; the if-expression gives a String?, and StringBuilder.append writes
     * null for it.
     */
    override fun onTokenReceived(
            tokenType: String,
            token: ByteArray?,
            isThirdPartyToken: Boolean,
            context: Context
    ) {
        val sb = StringBuilder()
        sb.append(".onTokenReceived got token in yypushtest : ")
        sb.append(if (token == null) null else String(token))
        sb.append(", type=")
        sb.append(tokenType)
        sb.append(", is third party token=")
        sb.append(isThirdPartyToken)
        Log.e("PushReceiver", sb.toString())
    }
}
