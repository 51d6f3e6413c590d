/*
 * Base of the app's push receiver. The SDK's broadcasts to the app (action
 * CommonHelper.getAppKeyStringByAppID) carry either a token (token_key_v1, RealTokenType) or a
 * message (PushBroadcastType, MsgID, payload, ChannelType); each is handed to the matching
 * callback. A message without a type is a plain push message; an intercepted message goes to
 * onPushMsgIntercept instead when onCanPushMsgIntercept answers true.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.util.PushLog;

public abstract class YYPushMsgBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "YYPushMsgBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] token = intent.getByteArrayExtra("token_key_v1");
        if (token != null) {
            String type = intent.getStringExtra("RealTokenType");
            onTokenReceived(type, token, !"yypush".equals(type), context);
            return;
        }
        String type = intent.getStringExtra("PushBroadcastType");
        long msgId = intent.getLongExtra("MsgID", 0L);
        byte[] payload = intent.getByteArrayExtra("payload");
        int channelType = intent.getIntExtra("ChannelType", 0);
        int flag = intent.getIntExtra("transType", 0);
        PushLog.log(TAG, ".onReceive type=" + type + ", msgId=" + msgId);
        if ("NotificationArrived".equals(type)) {
            onNotificationArrived(msgId, payload, context, channelType);
        } else if (type != null) {
            onNotificationClicked(msgId, payload, context, channelType);
        } else if (payload != null) {
            if (onCanPushMsgIntercept(msgId, payload, channelType, flag, context)) {
                onPushMsgIntercept(msgId, payload, channelType, flag, context);
            } else {
                onPushMessageReceived(msgId, payload, context, channelType);
            }
        }
    }

    public void onTokenReceived(String tokenType, byte[] token, boolean isThirdPartyToken, Context context) {
    }

    public void onAppBindRes(int resCode, String account, Context context) {
    }

    public void onAppUnbindRes(int resCode, String account, Context context) {
    }

    public void onNotificationArrived(long msgId, byte[] payload, Context context, int channelType) {
    }

    public void onNotificationClicked(long msgId, byte[] payload, Context context, int channelType) {
    }

    public void onPushMessageReceived(long msgId, byte[] payload, Context context, int channelType) {
    }

    public boolean onCanPushMsgIntercept(long msgId, byte[] payload, int channelType, int flag, Context context) {
        return false;
    }

    public void onPushMsgIntercept(long msgId, byte[] payload, int channelType, int flag, Context context) {
    }
}
