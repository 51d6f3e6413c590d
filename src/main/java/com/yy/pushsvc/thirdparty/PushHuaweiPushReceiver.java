/*
 * Receives HMS callbacks for data messages, new tokens and token errors. A data message's payload
 * is parsed on the shared push thread pool, tagged with transType 2, and handed to the message
 * dispatcher under the channel name "HUAWEI". A new token is recorded in the token state check and
 * dispatched, then prefixed with "huawei:" and passed to the app's token callback, and an event
 * reports whether that callback was set. Failures in every callback are logged or reported and
 * never rethrown to the SDK.
 */
package com.yy.pushsvc.thirdparty;

import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

import unnamed.TextUtils2;

public class PushHuaweiPushReceiver extends HmsMessageService {
    private static final String TAG = "PushHuaweiPushReceiver";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        Log.i(TAG, "onMessageReceived is called");
        // A null message is only logged, and nothing is dispatched.
        if (message == null) {
            PushLog.log(TAG, " onMessageReceived message entity is null!");
        } else {
            PushLog.log(TAG, " onMessageReceived: " + message.getCollapseKey()
                    + "\n getData: " + message.getData()
                    + "\n getFrom: " + message.getFrom()
                    + "\n getTo: " + message.getTo()
                    + "\n getMessageId: " + message.getMessageId()
                    + "\n getMessageType: " + message.getMessageType()
                    + "\n getSendTime: " + message.getSentTime()
                    + "\n getTtl: " + message.getTtl()
                    + "\n getSendMode: " + message.getSendMode()
                    + "\n getReceiptMode: " + message.getReceiptMode()
                    + "\n getOriginalUrgency: " + message.getOriginalUrgency()
                    + "\n getUrgency: " + message.getUrgency()
                    + "\n getToken: " + message.getToken());
            // getData can return null, in which case the message is logged above but nothing is
            // dispatched.
            final String msg = message.getData();
            if (msg != null) {
                // JSON parsing and dispatch run on the pool rather than on the callback's thread,
                // and msg is final so the Runnable can capture it.
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Throwable is caught, so malformed JSON or any dispatch failure is logged
                        // and the message is dropped without a retry.
                        try {
                            JSONObject obj = new JSONObject(msg);
                            // put replaces any transType key the sender already included, so the
                            // dispatcher always sees 2 here.
                            obj.put("transType", 2);
                            PushMsgDispatcher.getInstance().dispactherMsg(getApplicationContext(), "HUAWEI", obj);
                        } catch (Throwable t) {
                            PushLog.log(TAG, "onMessageReceived parse data failed!");
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // An empty or null token records a failure with codes "401" and "410", and nothing is
            // dispatched or sent to the callback.
            if (TextUtils.isEmpty(token)) {
                PushTokenStateCheck.getInstance().addRegisterTokenState("HUAWEI", Boolean.valueOf(false),
                        "401", "onToken token is null",
                        "410");
                PushLog.log("PushHuaweiPushReceiver.onToken token is null");
                return;
            }
            // Success is recorded before dispatch, so if a later step throws, the catch block adds
            // a "402" failure entry after this success entry.
            PushTokenStateCheck.getInstance().addRegisterTokenState("HUAWEI", Boolean.valueOf(true),
                    "200", "onNewToken:" + token,
                    "400");
            PushTokenDispatcher.getInstance().dispatcherToken(getApplicationContext(), "HUAWEI", token);
            // For example, token "abc" becomes "huawei:abc".
            String yyToken = "huawei:" + token;
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(yyToken);
                PushReporter.getInstance().newReportSucEvtToHiido(0L, "HuaweiCallbackEvt", null);
                PushLog.log("PushHuaweiPushReceiver.onToken, " + yyToken);
            } else {
                // Without a callback, the token has still been dispatched, but the app is not told
                // and a failure event with empty fields is reported.
                PushReporter.getInstance().newReportFailEvtToHiido(0L, "HuaweiCallbackEvt", "", "", "");
                PushLog.log("PushHuaweiPushReceiver.onToken callback is null");
            }
        } catch (Exception e) {
            PushTokenStateCheck.getInstance().addRegisterTokenState("HUAWEI", Boolean.valueOf(false),
                    "402", e.getMessage(),
                    "410");
            PushLog.log("PushHuaweiPushReceiver.onToken error: " + StringUtil.exception2String(e));
        }
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        // A token error is logged and reported with code "403", but no entry is added to the token
        // state check, unlike the empty-token case.
        PushLog.log(TAG, TextUtils2.concatException(".onTokenError HuaweiApiClient连接失败，错误码：", e));
        PushReporter.getInstance().newReportFailEvtToHiido(0L, "HuaweiTokenResEventId", "403",
                TextUtils2.concatException("HuaweiApiClient连接失败，错误码:", e), "");
    }
}
